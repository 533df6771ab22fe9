/*
 * Checks that registering with the wrong SMS verification code fails, so the register screen stays
 * and the server's refusal is shown as a toast.
 */
package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.RegisterActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WrongSmsCodeTest {

    /** A code other than the one sent is refused; the register screen stays. */
    @Test
    public void wrongSmsCodeIsRefused() {
        AppHost host = new AppHost().start();
        host.click("activity_login_register_text");
        host.type("activity_register_number_edit", "13900000008").click("activity_register_check_text").waitIdle();
        // Picks a code that is sure to differ from the one the server last sent to this number: if
        // that was 123456 the test types 654321, and otherwise it types 123456.
        String wrong = AppHost.server().lastSmsCode("13900000008").equals("123456") ? "654321" : "123456";
        host.type("activity_register_check_edit", wrong).type("activity_register_pwd_edit", "newuser1")
                .click("activity_register_register_layout").waitIdle();
        assertEquals(RegisterActivity.class, host.current().getClass());
        assertEquals("验证码错误", host.toast());
    }
}
