/*
 * Receives each incoming MQTT payload converted to a string.
 */
package pipi.weightlimit.chat;

public interface EMQTTMessageReceiver {

    void onMessageReceived(String message);
}
