package pipi.weightlimit.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.utils.PiPiDeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class ResendTest {

    private static final String CLASS = "PiPi减脂营·第一期";

    /** A text sent while the connection was down shows as failed when the chat is opened again; 重发 sends it. */
    @Test
    public void failedMessageIsResent() throws Exception {
        AppHost host = Chat.login("13800000002", "student123");
        Peer peer = new Peer("13800000003", "student456");
        Chat.open(host, CLASS);

        // the network goes: the broker can't be reached and the connection the app has breaks
        String broker = System.getProperty("pipi.mqtt");
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("pipi.mqtt", "tcp://127.0.0.1:" + s.getLocalPort());
        }
        PiPiUser me = PiPiCurrentUserManager.getInstance().getUser();
        MqttClient other = new MqttClient(broker, PiPiDeviceInfo.getClientID(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(me.getmImUserName());
        o.setPassword(me.getmImToken().toCharArray());
        other.connect(o);                                   // the broker closes the app's connection of this client id
        other.disconnect();
        other.close();
        Chat.until(host, () -> !connected());

        host.type("activity_group_chat_edit", "没网时发的").click("activity_group_chat_send");
        host.back();
        Chat.open(host, CLASS);
        assertTrue(host.screen(), host.screen().contains("row_send_message_status"));
        System.setProperty("pipi.mqtt", broker);            // the network is back; the app tries again within 70 s
        Chat.until(host, 90, ResendTest::connected);
        host.click("row_send_message_status").dialog("重发");
        Chat.until(host, () -> !host.screen().contains("row_send_message_status"));
        assertNotNull(peer.text("没网时发的"));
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
