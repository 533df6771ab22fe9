package pipi.weightlimit.account;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen:\n" + host.screen());
            host.tick();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** POSTs {"system":{session, clientid},"postdata":postdata} as another device would; returns the answer. */
    static String post(String path, String session, String clientId, String postdata) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().httpUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String body = "{\"system\":{\"session\":\"" + session + "\",\"clientid\":\"" + clientId + "\"},\"postdata\":" + postdata + "}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
