package pipi.weightlimit.mall;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import pipi.weightlimit.host.AppHost;

/** Starts the app, logs in with a seed account and opens the mall tab; small steps the mall tests share. */
class Mall {

    static AppHost open(String mobile, String password) {
        AppHost host = new AppHost().start();
        return host.login(mobile, password)
                .click("activity_main_tab_mall")
                .waitIdle();
    }

    /** Buys the camp for oneself (name and phone prefilled) up to the cashier. */
    static AppHost buyForMe(AppHost host) {
        return host.click("service_detail_buy_for_me")
                .click("mall_fragment_buy_confirm").waitIdle()
                .click("activity_submit_order_layout").waitIdle();
    }

    static String text(AppHost host, String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    /** The position of the row of this list whose text view nameId shows this text. */
    static int row(AppHost host, String listId, String nameId, String text) {
        ListView list = (ListView) host.find(listId);
        int id = list.getResources().getIdentifier(nameId, "id", list.getContext().getPackageName());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(id);
            if (text.equals(name.getText().toString())) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger on this view: the tap goes to it or to the nearest parent that takes taps. */
    static AppHost tap(AppHost host, String idName) {
        View v = host.find(idName);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return host.waitIdle();
    }
}
