/*
 * Drives the login screen in a Robolectric run against the test server. It then checks the main
 * screen, the success toast and the user's name on the mine tab.
 */
package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Area code, phone and password (account/login) open the main screen as that user. */
    @Test
    public void loginWithPhoneAndPassword() {
        AppHost host = new AppHost().start();
        // Picks the +86 area code from its dialog before the number is entered.
        host.click("login_area_code").dialog("+86");
        Accounts.login(host, "13800000003", "student456");
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("登录成功", host.toast());
        host.click("activity_main_tab_mine").waitIdle();
        assertEquals("小张", Accounts.text(host, "fragment_mine_name"));
    }
}
