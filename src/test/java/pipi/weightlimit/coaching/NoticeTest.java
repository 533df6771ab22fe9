/*
 * As the coach in the class chat, opens the notice list and the first notice's detail, then sends
 * a new notice from the list's title image. The new notice becomes the chat's notice title and
 * moves to the top of the list. The seed notice 开营须知 moves down to row 1.
 */
package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.host.AppHost;

/** The coach reads the class notices and a notice's detail, then sends a new one that comes back to the list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void coachReadsNoticesAndSendsOne() {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), Coaching.CLASS);
        host.click("activity_group_chat_notice_more").waitIdle();
        assertEquals(0, Coaching.rowWith(host, "activity_group_notice_listtview", "开营须知"));
        // Tapping row 0 opens that notice's detail page.
        host.item("activity_group_notice_listtview", 0).waitIdle();
        assertEquals("开营须知", Coaching.text(host, "activity_notice_detail_title"));
        assertEquals("每天三餐拍照打卡，早上空腹称重，每周至少运动三次。", Coaching.text(host, "activity_notice_detail_content"));
        host.back();

        // On the notice list, the title image leads to the send-notice form.
        host.click("home_title_img");
        host.type("activity_send_notification_title_edit", "周末安排")
                .type("activity_send_notification_content_edit", "周六上午集体称重").click("activity_send_notification_submit").waitIdle();
        assertEquals("发送成功", host.toast());
        assertEquals(ClassChatActivity.class, host.current().getClass());
        // After sending, the app returns to the chat, and the chat's notice bar shows the newest
        // title.
        assertEquals("周末安排", Coaching.text(host, "activity_group_chat_notice_title"));

        host.click("activity_group_chat_notice_more").waitIdle();
        assertEquals(0, Coaching.rowWith(host, "activity_group_notice_listtview", "周末安排"));
        assertEquals(1, Coaching.rowWith(host, "activity_group_notice_listtview", "开营须知"));
    }
}
