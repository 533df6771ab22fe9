/*
 * Resets the password of 13800000003 through both retrieval screens, then proves the change by
 * logging in.
 */
package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.PiPiRetrivePasswordStep2Activity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

    /** A code to the phone (account/password/forgot), checked (mobile/code/check), a new password (account/password/change). */
    @Test
    public void retrieveForgottenPassword() {
        AppHost host = new AppHost().start();
        host.click("activity_login_forget_pwd_text");
        host.type("activity_retrieve_password_number_edit", "13800000003")
                .click("activity_retrieve_password_check_text").waitIdle();
        assertEquals("手机号发送成功", host.toast());
        // The SMS code comes from the test server's record for this number.
        host.type("activity_retrieve_password_check_edit", AppHost.server().lastSmsCode("13800000003"))
                .click("activity_retrieve_password_register_layout").waitIdle();
        assertEquals(PiPiRetrivePasswordStep2Activity.class, host.current().getClass());

        // On the step 2 screen, this id is the field that takes the new password.
        host.type("activity_retrieve_password_number_edit", "found789")
                .click("acitvity_retrieve_password_confirm_container").waitIdle();
        assertEquals("修改密码成功", host.toast());
        assertEquals(LoginActivity.class, host.current().getClass());

        // The old password now fails with the error toast; only the new one reaches the main
        // screen.
        Accounts.login(host, "13800000003", "student456");
        assertEquals("手机号或密码错误", host.toast());
        Accounts.login(host, "13800000003", "found789");
        assertEquals(MainActivity.class, host.current().getClass());
    }
}
