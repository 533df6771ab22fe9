/*
 * Changes the password from Setting and proves the change reaches the login. An old password that
 * does not match is refused with a toast and leaves the user on the form. The right old password
 * shows "修改成功" and returns to Setting. After leaving the account, the old password fails and the
 * new one reaches MainActivity.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.SettingActivity;
import pipi.weightlimit.activity.UpdatePasswordActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /** A wrong old password is refused; the right one changes it, and the new one logs in. */
    @Test
    public void changePasswordThenLogInWithIt() {
        AppHost host = Mine.open("13800000002", "student123");
        host.click("home_title_img").click("activity_setting_update_pwd");
        assertEquals(UpdatePasswordActivity.class, host.current().getClass());
        // New and confirm hold the same value, so the only thing that can make this attempt fail
        // is the wrong old password.
        host.type("activity_update_password_old_edit", "student000")
                .type("activity_update_password_new_edit", "newpass88")
                .type("activity_update_password_confirm_edit", "newpass88")
                .click("activity_update_password_submit_layout").waitIdle();
        assertEquals("原密码错误", host.toast());
        assertEquals(UpdatePasswordActivity.class, host.current().getClass());

        // Only the old-password field is retyped, because the form stayed open and the new and
        // confirm fields still hold newpass88.
        host.type("activity_update_password_old_edit", "student123").click("activity_update_password_submit_layout").waitIdle();
        assertEquals("修改成功", host.toast());
        assertEquals(SettingActivity.class, host.current().getClass());

        // This control and the 确定 in its dialog leave the account, so both logins below start from
        // the login screen.
        host.click("fragment_mine_to_coach_layout").dialog("确定").waitIdle();
        Mine.login(host, "13800000002", "student123");
        // The old password must now be rejected, which keeps the host on LoginActivity.
        assertEquals(LoginActivity.class, host.current().getClass());
        Mine.login(host, "13800000002", "newpass88");
        assertEquals(MainActivity.class, host.current().getClass());
    }
}
