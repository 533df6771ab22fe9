/*
 * Walks the two-step phone change: first the current number and its SMS code, then the new number
 * and its code. A wrong code at either step shows "验证码错误" and does not advance. Success returns to
 * Setting. Afterwards the old number no longer logs in with the same password and the new number
 * does.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.SettingActivity;
import pipi.weightlimit.activity.UpdatePhoneActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    /** Old number and its code, then the new number and its code; a wrong code stops a step. */
    @Test
    public void changePhoneInTwoSteps() {
        AppHost host = Mine.open("13800000003", "student456");
        host.click("home_title_img").click("activity_setting_update_phone");
        assertEquals(UpdatePhoneActivity.class, host.current().getClass());
        // Step one sends a code to the number already on the account.
        host.type("activity_update_phone_new_number", "13800000003").click("activity_update_phone_check_code_layout").waitIdle();
        assertEquals("验证码已发送", host.toast());
        // The code is read from the test server's record of the last SMS sent to this number, so
        // the test never depends on the UI showing it.
        String code = AppHost.server().lastSmsCode("13800000003");

        host.type("activity_update_phone_check_edit", wrong(code)).click("activity_update_phone_submit").waitIdle();
        assertEquals("验证码错误", host.toast());
        // The step label still reads 原手机号, which proves a wrong code keeps the form on step one.
        assertEquals("原手机号", Mine.text(host, "activity_update_phone_new"));

        host.type("activity_update_phone_check_edit", code).click("activity_update_phone_submit").waitIdle();
        // The right code moves the same form to step two; the label switches to 新手机号 and the
        // number field is reused for the new number.
        assertEquals("新手机号", Mine.text(host, "activity_update_phone_new"));
        host.type("activity_update_phone_new_number", "13900000003").click("activity_update_phone_check_code_layout").waitIdle();
        code = AppHost.server().lastSmsCode("13900000003");
        host.type("activity_update_phone_check_edit", wrong(code)).click("activity_update_phone_submit").waitIdle();
        assertEquals("验证码错误", host.toast());
        host.type("activity_update_phone_check_edit", code).click("activity_update_phone_submit").waitIdle();
        assertEquals("修改成功", host.toast());
        assertEquals(SettingActivity.class, host.current().getClass());

        host.click("fragment_mine_to_coach_layout").dialog("确定").waitIdle();
        assertEquals(LoginActivity.class, host.current().getClass());
        // Logging in with the replaced number must fail and stay on LoginActivity.
        Mine.login(host, "13800000003", "student456");
        assertEquals(LoginActivity.class, host.current().getClass());
        Mine.login(host, "13900000003", "student456");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    /**
     * Returns a six-digit code that differs from the real one: "000000", or "111111" when the real
     * code is itself "000000". For example, a real code of 482913 gives 000000.
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
