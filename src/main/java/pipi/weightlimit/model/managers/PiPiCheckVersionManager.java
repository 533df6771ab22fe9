/*
 * Sends a version-check request to the server and reports only its success or failure to a
 * callback; the response body is not passed on.
 */
package pipi.weightlimit.model.managers;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiCheckVersionManager extends PiPiManager {
    private static final String PATH = "http://api.server.example/";
    private static PiPiCheckVersionManager instance = null;
    private static Object lock = new Object();

    /**
     * Lazily creates one shared instance under a static lock.
     */
    public static PiPiCheckVersionManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiCheckVersionManager();
            }
        }

        return instance;
    }

    public PiPiHttpTask requestCheckVersionCode(final CheckVersionCodeCallback callback) {
        // The request carries no parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();
        return super.postURL(PATH, params, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject json, PiPiResult result) {
                if (result.isSucceeded()) {
                }

                // The callback receives only the result, and runs whether or not the request
                // succeeded.
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    public interface CheckVersionCodeCallback {
        void callback(PiPiResult result);
    }

}
