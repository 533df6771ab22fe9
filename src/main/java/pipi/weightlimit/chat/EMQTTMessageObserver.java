/*
 * Reports whether a raw MQTT publish succeeded, keyed by the caller's message ID.
 */
package pipi.weightlimit.chat;

import pipi.weightlimit.model.base.PiPiResult;

public interface EMQTTMessageObserver {

    void onMessageDeliverResult(PiPiResult result, String messageID);
}
