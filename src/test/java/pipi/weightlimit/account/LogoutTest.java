/*
 * Logs in, logs out from the setting screen, and checks both the client side and the server side
 * of the logout.
 */
package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.activity.SettingActivity;
import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** Mine -> Setting -> log out (account/logout) lands on the login screen; the session is gone, the launcher opens login. */
    @Test
    public void logoutFromSetting() throws Exception {
        AppHost host = Accounts.login(new AppHost().start(), "13800000002", "student123");
        // The session is read before logout so it can be tried against the server afterwards.
        String session = SharedPreferencesUtil.getSharedPreferences(RuntimeEnvironment.getApplication()).getString("USER_SESSION", "");
        host.click("activity_main_tab_mine").waitIdle().click("home_title_img");
        assertEquals(SettingActivity.class, host.current().getClass());
        // On the setting screen, the view with this id starts logout, and 确定 confirms its dialog.
        host.click("fragment_mine_to_coach_layout").dialog("确定").waitIdle();
        assertEquals(LoginActivity.class, host.current().getClass());
        // A call from a different client id with the old session gets code -401.
        assertTrue(Accounts.post("user/detail", session, "elsewhere", "{}").contains("\"code\":-401"));

        // A fresh app start opens login, so nothing left in storage logs the user back in.
        host = new AppHost().start();
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}
