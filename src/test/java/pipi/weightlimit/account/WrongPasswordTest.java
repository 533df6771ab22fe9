package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

    /** A wrong password is refused with the server's message; the login screen stays. */
    @Test
    public void wrongPasswordIsRefused() {
        AppHost host = Accounts.login(new AppHost().start(), "13800000002", "student999");
        assertEquals(LoginActivity.class, host.current().getClass());
        assertEquals("手机号或密码错误", host.toast());
    }
}
