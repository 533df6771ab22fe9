package pipi.weightlimit.coaching;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import pipi.weightlimit.host.AppHost;

/** Steps the class and coaching tests share: log in, open a class chat from the PiPi circle tab, read list rows. */
class Coaching {

    static final String COACH = "13800000001", COACH_PWD = "coach123";
    static final String STUDENT = "13800000002", STUDENT_PWD = "student123";
    static final String CLASS = "PiPi减脂营·第一期";

    static AppHost login(String mobile, String password) {
        return new AppHost().start().login(mobile, password);
    }

    /** Logs out from the Mine tab's settings (the app returns to its login screen) and logs in as another user. */
    static AppHost relogin(AppHost host, String mobile, String password) {
        while (!(host.current() instanceof pipi.weightlimit.activity.MainActivity)) host.back();
        host.click("activity_main_tab_mine").click("home_title_img")
                .click("fragment_mine_to_coach_layout").dialog("确定").waitIdle();
        return host.login(mobile, password);
    }

    /**
     * Opens the session with this title from the PiPi circle tab, waiting for the sessions to arrive (after a new
     * login the app's reconnect loop may take up to a minute to connect the chat).
     */
    static AppHost openSession(AppHost host, String title) {
        host.click("activity_main_tab_circle").waitIdle();
        int row = -1;
        for (long end = System.currentTimeMillis() + 90000; row < 0 && System.currentTimeMillis() < end; ) {
            row = rowWith(host, "fragment_pipi_circle_listview", title);
            if (row < 0) host.click("activity_main_tab_home").click("activity_main_tab_circle").waitIdle();  // shown again: the list re-reads the sessions
        }
        assertTrue("no session " + title + "\n" + host.screen(), row >= 0);
        return host.item("fragment_pipi_circle_listview", row).waitIdle();
    }

    /** Opens the chat's "more" panel (the "+" button) unless it is open already. */
    static AppHost more(AppHost host) {
        if (!visible(host, "activity_group_chat_more_layout")) host.click("activity_group_chat__more");
        return host;
    }

    /** Index of the first row of the list that shows this text, or -1. */
    static int rowWith(AppHost host, String listId, String text) {
        AdapterView<?> list = (AdapterView<?>) host.find(listId);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shows(AppHost.row(list, i), text)) return i;
        }
        return -1;
    }

    /** Taps row n of a list whose rows take the tap themselves (a row with its own click listener). */
    static AppHost tapRow(AppHost host, String listId, int n) {
        rowView(host, listId, n).performClick();
        return host.waitIdle();
    }

    /** Row n of a list as shown (or as its adapter makes it when not laid out yet). */
    static View rowView(AppHost host, String listId, int n) {
        return AppHost.row((AdapterView<?>) host.find(listId), n);
    }

    /** Taps the text inside this view (on the nearest view that takes taps). */
    static AppHost tapText(AppHost host, String id, String text) {
        View t = withText(host.find(id), text);
        assertTrue(text + " not in " + id, t != null);
        while (!t.hasOnClickListeners() && t.getParent() instanceof View) t = (View) t.getParent();
        t.performClick();
        return host.waitIdle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof AdapterView) {                      // a list inside a row: its rows as the adapter makes them
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) return true;
            }
            return false;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** True if the view is on screen (it and all its parents visible). */
    static boolean visible(AppHost host, String id) {
        View v = host.find(id);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return host.find(id) != null;
    }

    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
