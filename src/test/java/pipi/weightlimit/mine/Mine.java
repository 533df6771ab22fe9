package pipi.weightlimit.mine;

import pipi.weightlimit.host.AppHost;

/** Starts the app, logs in with a seed account and opens the Mine tab. */
class Mine {

    static AppHost open(String mobile, String password) {
        AppHost host = new AppHost().start();
        return login(host, mobile, password).click("activity_main_tab_mine").waitIdle();
    }

    static AppHost login(AppHost host, String mobile, String password) {
        return host.login(mobile, password);
    }

    static String text(AppHost host, String idName) {
        return ((android.widget.TextView) host.find(idName)).getText().toString();
    }
}
