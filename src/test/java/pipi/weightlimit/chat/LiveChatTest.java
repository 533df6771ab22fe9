package pipi.weightlimit.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    /** The student opens the class chat and trades a text with an emoji live with a classmate; the app
     *  drops its own message coming back on the class topic. */
    @Test
    public void textAndEmojiGoBothWays() throws Exception {
        AppHost host = Chat.login("13800000002", "student123");
        Peer peer = new Peer("13800000003", "student456");
        Chat.open(host, "PiPi减脂营·第一期");
        assertEquals(ClassChatActivity.class, host.current().getClass());

        host.type("activity_group_chat_edit", "大家好").click("activity_group_chat_emoji").item("face_fragment_grid", 0)
                .click("activity_group_chat_send");
        Chat.until(host, () -> peer.text("大家好[微笑]") != null);
        assertEquals("1002", peer.text("大家好[微笑]").getAsJsonObject("sender").get("id").getAsString());

        peer.sayToClass("201", "PiPi减脂营·第一期", "欢迎[微笑]");
        Chat.until(host, () -> host.screen().contains("row_received_message: 欢迎[微笑]"));
        assertEquals(1, Chat.count(host, "大家好[微笑]"));              // its echo came before the reply
        peer.close();
    }
}
