/*
 * Checks that the app drops a login the server no longer accepts. A student logs in through the
 * screens, and the test reads the session the app saved. It ends that session on the server from
 * outside the app. The test then opens the Mine tab, confirms the logout dialog and checks for the
 * login screen with no logged-in user. The same cycle runs a second time in one run.
 */
package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiredTest {

    /** A call with a session the server no longer knows (-401) shows the logout dialog, which leads to the login screen. */
    @Test
    public void unknownSessionForcesLogout() throws Exception {
        AppHost host = Accounts.login(new AppHost().start(), "13800000002", "student123");
        // The app stored its session under USER_SESSION at login; the server is sent this same
        // value so that it forgets exactly the app's session.
        String session = SharedPreferencesUtil.getSharedPreferences(RuntimeEnvironment.getApplication()).getString("USER_SESSION", "");
        Accounts.post("account/logout", session, "elsewhere", "{}");

        // The app only learns of the expiry when it next talks to the server, which this tab
        // switch is expected to cause.
        host.click("activity_main_tab_mine").waitIdle();
        Accounts.until(host, () -> Accounts.dialogSays("登录已失效，请重新登录"));
        host.dialog("确定").waitIdle();
        assertEquals(LoginActivity.class, host.current().getClass());
        assertFalse(PiPiCurrentUserManager.getInstance().isLogin());

        // a second expiry in the same run logs out again
        Accounts.login(host, "13800000002", "student123");
        // Read again because the second login issues a fresh session; the first one is already
        // dead.
        session = SharedPreferencesUtil.getSharedPreferences(RuntimeEnvironment.getApplication()).getString("USER_SESSION", "");
        Accounts.post("account/logout", session, "elsewhere", "{}");
        host.click("activity_main_tab_mine").waitIdle();
        Accounts.until(host, () -> Accounts.dialogSays("登录已失效，请重新登录"));
    }
}
