/*
 * Reports delivery success or failure for a sent chat message object.
 */
package pipi.weightlimit.chat;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiMessage;

public interface IMMessageStateObserver {

    void onMessageDeliverResult(PiPiResult result, PiPiMessage message);
}
