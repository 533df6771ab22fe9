/*
 * Launches the app through AppHost and expects LoginActivity to be the current screen. It then
 * clicks the view named activity_login_layout and expects the toast that asks for a mobile number.
 */
package pipi.weightlimit.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutSavedLoginOpensLogin() {
        AppHost host = new AppHost().start();
        assertEquals(LoginActivity.class, host.current().getClass());
        host.click("activity_login_layout");
        assertEquals("请输入手机号码", host.toast());
    }
}
