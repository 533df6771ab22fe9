/*
 * Logs in as the coach and checks that each kind of session in the PiPi circle list opens its own
 * screen: the 带班提醒 notice opens the system notification screen, and the others open a class chat
 * titled after the session. The consultation, group and 1:1 sessions only exist after another user
 * acts, so Peer clients call the server first and the coach opens the session afterwards. After
 * each check the test goes back, so the next Chat.open starts from the list.
 */
package pipi.weightlimit.chat;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.SystemNotificationActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    /** The coach's PiPi圈 lists class, new-class notice, consultation, group and 1:1 sessions, and each opens. */
    @Test
    public void eachKindOfSessionOpens() throws Exception {
        AppHost host = Chat.login("13800000001", "coach123");
        // 带班提醒 is a notification session, so it opens SystemNotificationActivity rather than a
        // chat.
        Chat.open(host, "带班提醒");
        assertEquals(SystemNotificationActivity.class, host.current().getClass());
        host.back();

        Chat.open(host, "PiPi减脂营·第一期");
        assertChat(host, "PiPi减脂营·第一期");

        Peer student = new Peer("13800000003", "student456");
        // The free consultation's room id is read from the reply's data.id, and the ready call
        // needs it.
        String room = student.call("consultation/free", "{}").getAsJsonObject("data").get("id").getAsString();
        student.call("consultation/ready", "{\"consultation_id\":\"" + room + "\"}");
        Chat.open(host, "免费咨询-小张");
        assertChat(host, "免费咨询-小张");

        Peer other = new Peer("13800000002", "student123");
        other.call("group/create", "{\"users\":[\"1001\"]}");
        Chat.open(host, "小李、王教练");
        assertChat(host, "小李、王教练");

        // The student sends a 1:1 message to user 1001, which gives the coach the 小张 session
        // opened next.
        student.sayToUser("1001", "教练您好");
        Chat.open(host, "小张");
        // The message arrives asynchronously, so the test waits until the received row is on
        // screen before checking the title.
        Chat.until(host, () -> host.screen().contains("row_received_message: 教练您好"));
        assertChat(host, "小张");
        student.close();
        other.close();
    }

    /**
     * Checks that the current screen is a class chat with this title, then goes back to the list,
     * which the next open in the test relies on.
     */
    private static void assertChat(AppHost host, String title) {
        assertEquals(ClassChatActivity.class, host.current().getClass());
        assertEquals(title, ((TextView) host.find("home_title_text")).getText().toString());
        host.back();
    }
}
