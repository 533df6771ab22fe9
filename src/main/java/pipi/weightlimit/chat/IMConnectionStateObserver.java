/*
 * Reports the outcome of each chat connect attempt and later connection loss.
 */
package pipi.weightlimit.chat;

import pipi.weightlimit.model.base.PiPiResult;

public interface IMConnectionStateObserver {

    void connectionResult(PiPiResult result);

    void connectionLost();
}
