/*
 * Registers a new number end to end. It opens the agreement web page and comes back, then requests
 * an SMS code and reads it from the test server. Finally it registers and checks the main screen
 * and the new user's name.
 */
package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.PiPiWebViewActivity;
import pipi.weightlimit.activity.RegisterActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** The agreement opens; an SMS code (account/register/code) and a password register and log in (account/register). */
    @Test
    public void registerWithSmsCode() {
        AppHost host = new AppHost().start();
        host.click("activity_login_register_text");
        assertEquals(RegisterActivity.class, host.current().getClass());

        host.click("activity_register_service");
        assertEquals(PiPiWebViewActivity.class, host.current().getClass());
        // Only the end of the URL is checked, so any host serving /common/agreement passes.
        assertTrue(shadowOf((WebView) host.find("activity_pipi_webivew_webview")).getLastLoadedUrl().endsWith("/common/agreement"));
        host.back();
        assertEquals(RegisterActivity.class, host.current().getClass());

        host.type("activity_register_number_edit", "13900000009").click("activity_register_check_text").waitIdle();
        // The code is read from the server's record for this number, not from a received SMS.
        String code = AppHost.server().lastSmsCode("13900000009");
        host.type("activity_register_check_edit", code).type("activity_register_pwd_edit", "newuser1")
                .click("activity_register_register_layout").waitIdle();
        assertEquals(MainActivity.class, host.current().getClass());
        host.click("activity_main_tab_mine").waitIdle();
        // The expected name is PiPi followed by the last four digits of the registered number.
        assertEquals("PiPi0009", Accounts.text(host, "fragment_mine_name"));
    }
}
