/*
 * Interface for receiving an HTTP task's response body, headers and result in one call.
 */
package pipi.weightlimit.model.http;

import java.util.HashMap;

import pipi.weightlimit.model.base.PiPiResult;

public interface CallBack {
    void success(PiPiHttpTask piPiHttpTask, byte[] data, HashMap<String, String> headers, PiPiResult result);
}
