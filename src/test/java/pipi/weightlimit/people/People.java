package pipi.weightlimit.people;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import pipi.weightlimit.host.AppHost;

/** Steps the people tests share: log in, open the contacts, find list rows by text, act as another user over HTTP. */
class People {

    static AppHost login(String mobile, String password) {
        return new AppHost().start().login(mobile, password);
    }

    /** PiPi圈 tab, then its 通讯录 button. */
    static void openContacts(AppHost host) {
        host.click("activity_main_tab_circle").waitIdle();
        host.click("fragment_pipi_circle_contacts").waitIdle();
    }

    /** Contacts, 我的教练群, then the group with this name: its chat opens. */
    static void openCoachGroup(AppHost host, String name) {
        openContacts(host);
        host.item("activity_contacts_listview", 0).waitIdle();
        host.item("activity_my_coach_group_listview", row(host, "activity_my_coach_group_listview", name)).waitIdle();
    }

    /** The row of a list or grid showing this text, or -1. */
    static int row(AppHost host, String list, String text) {
        AdapterView<?> v = (AdapterView<?>) host.find(list);
        Adapter a = v == null ? null : v.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (has(a.getView(i, null, v), text)) {
                return i;
            }
        }
        return -1;
    }

    /** How many rows show this text. */
    static int count(AppHost host, String list, String text) {
        AdapterView<?> v = (AdapterView<?>) host.find(list);
        int n = 0;
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            n += has(v.getAdapter().getView(i, null, v), text) ? 1 : 0;
        }
        return n;
    }

    static int size(AppHost host, String list) {
        return ((AdapterView<?>) host.find(list)).getAdapter().getCount();
    }

    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the app until the condition holds (at most 15 s). */
    static void until(AppHost host, BooleanSupplier condition) {
        host.until(15, condition);
    }

    /** Logs another user in on the server (another device) and returns the session. */
    static String session(String mobile, String password) throws Exception {
        JsonObject r = post("{\"system\":{\"clientid\":\"other" + mobile + "\"},\"postdata\":{\"countryCode\":\"+86\",\"mobile\":\""
                + mobile + "\",\"passwd\":\"" + password + "\"}}", "account/login");
        return r.getAsJsonObject("data").getAsJsonObject("system").get("session").getAsString();
    }

    /** Calls the server as the user of this session; postdata is JSON text. The whole answer comes back. */
    static JsonObject call(String session, String path, String postdata) throws Exception {
        return post("{\"system\":{\"session\":\"" + session + "\"},\"postdata\":" + postdata + "}", path);
    }

    private static JsonObject post(String body, String path) throws Exception {
        return JsonParser.parseString(AppHost.post(path, body)).getAsJsonObject();
    }
}
