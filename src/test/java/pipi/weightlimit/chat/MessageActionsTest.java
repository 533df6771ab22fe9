/*
 * Drives the class chat's message actions end to end with two other accounts connected over MQTT.
 * The classmate peer checks what the app publishes to class 201 and also sends and revokes
 * messages there. The coach listens for a forward to class 200. Each step waits until a row
 * appears on screen or a message arrives at a peer before it checks anything.
 */
package pipi.weightlimit.chat;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.GroupUserListActivity;
import pipi.weightlimit.activity.SessionListActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    /**
     * Title of class 201, used both to open the chat from the list and as the receiver title of
     * the peer's messages.
     */
    private static final String CLASS = "PiPi减脂营·第一期";

    /** @mention from the member list, copy, revoke (own and the other's), delete and forward. */
    @Test
    public void actionsOnMessages() throws Exception {
        AppHost host = Chat.login("13800000002", "student123");
        Peer peer = new Peer("13800000003", "student456");
        Peer coach = new Peer("13800000001", "coach123");
        Chat.open(host, CLASS);

        // @ opens the member list; the picked name goes into the text and its id into at_list
        host.type("activity_group_chat_edit", "@");
        // Typing a bare @ leaves the chat for the member picker.
        assertEquals(GroupUserListActivity.class, host.current().getClass());
        Chat.until(host, () -> Chat.row(host, "activity_group_member_list_listview", "小张") >= 0);
        host.item("activity_group_member_list_listview", Chat.row(host, "activity_group_member_list_listview", "小张"));
        host.click("activity_group_chat_send");
        Chat.until(host, () -> peer.text("@小张 ") != null);
        // The picked member's id goes into at_list as a JSON array of id strings; 1003 is the
        // classmate's id.
        assertEquals("[\"1003\"]", peer.text("@小张 ").get("at_list").toString());

        Chat.longClick(host, "row_send_message", "@小张 ");
        host.dialog("复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@小张 ", cm.getText().toString());

        // revoking my message replaces it here and tells the others
        Chat.longClick(host, "row_send_message", "@小张 ");
        host.dialog("撤回");
        Chat.until(host, () -> host.screen().contains("row_new_member_content: 小李撤回了一条消息"));
        // Counting with the row prefix leaves out the revoke notice, so a result of 0 means only
        // that the original row is gone.
        assertEquals(0, Chat.count(host, "row_send_message: @小张 "));
        String id = peer.text("@小张 ").get("id").getAsString();
        Chat.until(host, () -> peer.revoked(id));

        // the other's revoke replaces their message here
        JsonObject said = peer.sayToClass("201", CLASS, "说错了");
        Chat.until(host, () -> host.screen().contains("row_received_message: 说错了"));
        // The revoke goes over HTTP with the message id the peer made up when sending, not over
        // MQTT.
        peer.call("msg/revoke", "{\"message_id\":\"" + said.get("id").getAsString() + "\",\"classes_id\":\"201\"}");
        Chat.until(host, () -> host.screen().contains("row_new_member_content: 小张撤回了一条消息"));
        // No prefix here, so the text must be gone from every row.
        assertEquals(0, Chat.count(host, "说错了"));

        // delete removes the row, also after the chat is opened again
        host.type("activity_group_chat_edit", "删掉这句").click("activity_group_chat_send");
        Chat.until(host, () -> peer.text("删掉这句") != null);
        Chat.longClick(host, "row_send_message", "删掉这句");
        host.dialog("删除");
        assertEquals(0, Chat.count(host, "删掉这句"));
        // Leaving and reopening the chat shows that the delete was stored, not only removed from
        // the list on screen.
        host.back();
        Chat.open(host, CLASS);
        host.waitIdle();
        assertEquals(0, Chat.count(host, "删掉这句"));

        // forward a received text to another session
        peer.sayToClass("201", CLASS, "明天七点跑步");
        Chat.until(host, () -> host.screen().contains("row_received_message: 明天七点跑步"));
        Chat.longClick(host, "row_received_message", "明天七点跑步");
        host.dialog("转发");
        assertEquals(SessionListActivity.class, host.current().getClass());
        host.item("activity_session_list_listview", Chat.row(host, "activity_session_list_listview", "PiPi减脂营·体验期"));
        host.dialog("确定");
        // The topic suffix separates the forwarded copy on class 200 from the original on class
        // 201. The sender id 1002 checked next is the host student.
        Chat.until(host, () -> coach.text("明天七点跑步", "/class/200") != null);
        assertEquals("1002", coach.text("明天七点跑步", "/class/200").getAsJsonObject("sender").get("id").getAsString());
        assertEquals(1, Chat.count(host, "row_send_message: 明天七点跑步"));
        ((ClassChatActivity) host.current()).onRefresh();   // pulling the list down loads older messages only
        host.waitIdle();
        // The count stays at 1, so the reload did not add the forwarded message a second time.
        assertEquals(1, Chat.count(host, "row_send_message: 明天七点跑步"));
        peer.close();
        coach.close();
    }
}
