package pipi.weightlimit.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /** A class message sent while the app was in the background (and so offline) shows once on return. */
    @Test
    public void messageMissedInBackgroundArrivesOnceOnReturn() throws Exception {
        AppHost host = Chat.login("13800000002", "student123");
        Peer peer = new Peer("13800000003", "student456");
        Chat.tab(host, "PiPi减脂营·第一期");
        host.waitIdle();
        String before = Chat.unread(host, "PiPi减脂营·第一期");
        String after = String.valueOf((before.isEmpty() ? 0 : Integer.parseInt(before)) + 1);
        host.home();
        Chat.until(host, () -> !connected());
        Thread.sleep(500);
        peer.sayToClass("201", "PiPi减脂营·第一期", "错过的消息");

        host.reopen();
        Chat.until(host, () -> Chat.unread(host, "PiPi减脂营·第一期").equals(after));
        host.waitIdle();
        assertEquals(after, Chat.unread(host, "PiPi减脂营·第一期"));
        Chat.open(host, "PiPi减脂营·第一期");
        Chat.until(host, () -> host.screen().contains("row_received_message: 错过的消息"));
        assertEquals(1, host.screen().split("row_received_message: 错过的消息", -1).length - 1);
        peer.close();
    }

    /** Whether the app's MQTT client is connected (its handle is invalid for a moment while it closes). */
    private static boolean connected() {
        try {
            return PiPiChatMessageManager.getInstance().isConnected();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
