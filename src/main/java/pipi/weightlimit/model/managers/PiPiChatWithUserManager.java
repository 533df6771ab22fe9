/*
 * Looks up the chat topic for talking with a given user: requestUserTopic posts the user ID to the
 * server and passes the topic string from the response's data object to the callback.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiChatWithUserManager extends PiPiManager {
    private static final String PATH = "http://api.server.example/user/talkwith";
    private static PiPiChatWithUserManager instance = null;
    private static Object lock = new Object();

    /**
     * Lazily creates one shared instance under a static lock.
     */
    public static PiPiChatWithUserManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiChatWithUserManager();
            }
        }

        return instance;
    }

    public PiPiHttpTask requestUserTopic(String userID, final PiPiChatWithUserCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A null or empty user ID sends no id parameter at all.
        if(!TextUtils.isEmpty(userID))
            params.put("id",userID);
        return super.postURL(PATH, params, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject json, PiPiResult result) {
                // Stays an empty string on failure, or when data or topic is missing; the callback
                // still runs, so callers must check the result.
                String topic = "";
                if (result.isSucceeded()) {
                    if(json != null)
                    {
                        JSONObject tmpObj = json.optJSONObject("data");
                        if(tmpObj != null)
                        {
                            topic = tmpObj.optString("topic");
                        }
                    }
                }

                if (callback != null) {
                    callback.callback(result, topic);
                }
            }
        });
    }

    public interface PiPiChatWithUserCallback {
        void callback(PiPiResult result, String topic);
    }
}
