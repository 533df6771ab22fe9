/*
 * Looks up one user's details on the server and passes the parsed PiPiUser to a callback. The user
 * id is posted as {"id": userID} under the "user" parameter through the inherited postURL, and the
 * response callback reads "data.user" into a PiPiUser. The callback gets a null user whenever the
 * request failed, the response was null, or the expected objects were missing.
 */
package pipi.weightlimit.model.managers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiClassUserDetailManager extends PiPiManager {

    private static PiPiClassUserDetailManager instance = null;
    private static Object lock = new Object();

    private static final String PATH = "http://api.app.example/user/detail";

    /**
     * Lazily creates the one shared instance under the static lock, so concurrent first calls
     * still produce a single manager.
     */
    public static PiPiClassUserDetailManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiClassUserDetailManager();
            }
        }
        return instance;
    }

    public PiPiHttpTask requestUserDetail(String userID, final ClassUserDetailCallback callback) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        JSONObject classObj = new JSONObject();
        try {
            classObj.put("id", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parameters.put("user", classObj);

        return super.postURL(PATH, parameters, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask piPiHttpTask, JSONObject jsonObject, PiPiResult piPiResult) {
                PiPiUser user = null;
                // getJSONObject throws JSONException for a missing "data" or "user" key; that
                // exception is caught and printed, and user stays null.
                if (piPiResult.isSucceeded() && jsonObject != null) {
                    try {
                        JSONObject tmpObj = jsonObject.getJSONObject("data");
                        if (tmpObj != null) {
                            JSONObject userObj = tmpObj.getJSONObject("user");
                            if (userObj != null) {
                                user = PiPiUser.parse(userObj);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.callback(piPiResult, user);
                }
            }
        });
    }

    /**
     * user may be null even when result reports success, if the response lacked the expected data.
     */
    public interface ClassUserDetailCallback {
        void callback(PiPiResult result, PiPiUser user);
    }
}
