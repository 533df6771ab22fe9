package pipi.weightlimit.account;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import pipi.weightlimit.host.AppHost;

/** Steps the account tests share: the login screen, waiting, texts on screen, another device's calls to the server. */
class Accounts {

    static AppHost login(AppHost host, String mobile, String password) {
        return host.login(mobile, password);
    }

    static String text(AppHost host, String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    /** True if a dialog showing this message is open. */
    static boolean dialogSays(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
            if (m != null && message.equals(m.getText().toString())) return true;
        }
        return false;
    }

    /** Runs the app until the condition holds (at most 15 s). */
    static void until(AppHost host, BooleanSupplier condition) {
        host.until(15, condition);
    }

    /** POSTs {"system":{session, clientid},"postdata":postdata} as another device would; returns the answer. */
    static String post(String path, String session, String clientId, String postdata) throws Exception {
        return AppHost.post(path, "{\"system\":{\"session\":\"" + session + "\",\"clientid\":\"" + clientId + "\"},\"postdata\":" + postdata + "}");
    }
}
