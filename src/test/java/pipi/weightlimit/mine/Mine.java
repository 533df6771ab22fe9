package pipi.weightlimit.mine;

import pipi.weightlimit.host.AppHost;

/** Starts the app, logs in with a seed account and opens the Mine tab. */
class Mine {

    static AppHost open(String mobile, String password) {
        AppHost host = new AppHost().start();
        return login(host, mobile, password).click("activity_main_tab_mine").waitIdle();
    }

    static AppHost login(AppHost host, String mobile, String password) {
        return host.type("activity_login_number_edit", mobile)
                .type("activity_login_pwd_edit", password)
                .click("activity_login_layout")
                .waitIdle();
    }

    static String text(AppHost host, String idName) {
        return ((android.widget.TextView) host.find(idName)).getText().toString();
    }
}
