/*
 * Chat message listener that also observes connection state changes.
 */
package pipi.weightlimit.chat;

import pipi.weightlimit.model.data.PiPiMessage;

public interface IMMessageReceiver extends IMConnectionStateObserver {

    void onMessageReceived(PiPiMessage message);
}
