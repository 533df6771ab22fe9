package pipi.weightlimit.chat;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import pipi.weightlimit.host.AppHost;

/** Steps the chat tests share: log in through the screens, open a session from the PiPi圈 list, wait. */
class Chat {

    static AppHost login(String mobile, String password) {
        return new AppHost().start().login(mobile, password);
    }

    /** Opens the PiPi圈 tab and the session with this title. */
    static void open(AppHost host, String title) {
        tab(host, title);
        host.item("fragment_pipi_circle_listview", row(host, "fragment_pipi_circle_listview", title)).waitIdle();
    }

    /** Shows the PiPi圈 tab once it lists the session with this title. */
    static void tab(AppHost host, String title) {
        host.click("activity_main_tab_circle").waitIdle();
        until(host, () -> row(host, "fragment_pipi_circle_listview", title) >= 0);
    }

    /** The row of a list that shows this text, or -1. */
    static int row(AppHost host, String list, String text) {
        AdapterView<?> v = (AdapterView<?>) host.find(list);
        Adapter a = v == null ? null : v.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (shown(a.getView(i, null, v), 0, text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The unread count shown on the PiPi圈 row with this title. */
    static String unread(AppHost host, String title) {
        AdapterView<?> v = (AdapterView<?>) host.find("fragment_pipi_circle_listview");
        return ((TextView) v.getAdapter().getView(row(host, "fragment_pipi_circle_listview", title), null, v)
                .findViewById(pipi.weightlimit.R.id.fragment_pipi_circle_listview_item_count)).getText().toString();
    }

    /** Long-presses the shown view with this id name whose text is this text (a chat row), as a finger would. */
    static void longClick(AppHost host, String idName, String text) {
        View v = shown(host.current().getWindow().getDecorView(),
                host.current().getResources().getIdentifier(idName, "id", host.current().getPackageName()), text);
        assertTrue("no " + idName + " \"" + text + "\" on screen:\n" + host.screen(), v != null);
        v.performLongClick();
        host.waitIdle();
    }

    private static View shown(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((id == 0 || v.getId() == id) && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** How many times this text is on the screen. */
    static int count(AppHost host, String text) {
        return host.screen().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** Runs the app until the condition holds (at most 30 s). */
    static void until(AppHost host, BooleanSupplier condition) {
        until(host, 30, condition);
    }

    static void until(AppHost host, int seconds, BooleanSupplier condition) {
        host.until(seconds, condition);
    }
}
