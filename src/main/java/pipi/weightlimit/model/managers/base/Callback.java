/*
 * Receives one request's outcome: the task, the parsed JSON reply or null, and the result status.
 */
package pipi.weightlimit.model.managers.base;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;

public interface Callback {
    void doCallback(PiPiHttpTask task, JSONObject result, PiPiResult ykResult);
}
