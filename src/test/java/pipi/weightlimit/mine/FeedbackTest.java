/*
 * Sends feedback from Setting's help entry with a phone number and text. It expects the "提交成功"
 * toast and a return to SettingActivity.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.SendSuggestActivity;
import pipi.weightlimit.activity.SettingActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** Feedback is sent from Setting (user/opinion). */
    @Test
    public void sendFeedback() {
        AppHost host = Mine.open("13800000002", "student123");
        host.click("home_title_img").click("activity_setting_help");
        assertEquals(SendSuggestActivity.class, host.current().getClass());
        // Both the contact phone and the content are filled before submitting.
        host.type("activity_send_suggest_phone", "13800000002")
                .type("activity_send_suggest_content", "希望能加一个饮水打卡")
                .click("activity_send_suggest_submit").waitIdle();
        assertEquals("提交成功", host.toast());
        // A successful send closes the feedback screen and returns to Setting.
        assertEquals(SettingActivity.class, host.current().getClass());
    }
}
