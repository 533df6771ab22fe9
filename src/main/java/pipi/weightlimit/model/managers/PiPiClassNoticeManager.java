/*
 * Fetches the notices of one class from the server and hands them to a caller-supplied callback as
 * a list. The class id is wrapped in a JSON object under the "classes" parameter and posted
 * through the inherited postURL. The anonymous Callback then turns the "data.notices" array of the
 * response into PiPiNotice objects. The caller always receives a non-null list, which is empty
 * when the request failed or the response could not be read, along with the PiPiResult from the
 * HTTP layer.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiClassNoticeManager extends PiPiManager {

    private static PiPiClassNoticeManager instance = null;
    private static Object lock = new Object();

    private static final String PATH = "http://api.app.example/notice/class";

    /**
     * Lazily creates the single shared instance; the check and the creation both happen under the
     * static lock, so two threads cannot each build one.
     */
    public static PiPiClassNoticeManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiClassNoticeManager();
            }
        }
        return instance;
    }

    public PiPiHttpTask requestClassNotice(String classID, final PiPiClassNoticeCallback callback) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        JSONObject classObj = new JSONObject();
        try {
            classObj.put("id", classID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id is nested, so the "classes" parameter carries an object of the form {"id":
        // classID} rather than the bare id.
        parameters.put("classes", classObj);

        return super.postURL(PATH, parameters, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask piPiHttpTask, JSONObject jsonObject, PiPiResult piPiResult) {
                ArrayList<PiPiNotice> notices = new ArrayList<PiPiNotice>();
                if (piPiResult.isSucceeded()) {
                    try {
                        // getJSONObject and getJSONArray throw when a key is missing or of another
                        // type, so a response without data or notices lands in the empty catch and
                        // the callback gets an empty list; a failure partway through the loop
                        // keeps the notices parsed before it.
                        JSONObject tmpObject = jsonObject.getJSONObject("data");
                        if (tmpObject != null) {

                            JSONArray tmpArray = tmpObject.getJSONArray("notices");
                            if (tmpArray != null) {
                                for (int i = 0; i < tmpArray.length(); i++) {
                                    notices.add(PiPiNotice.Parse(tmpArray.getJSONObject(i)));
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                }
                if (callback != null) {
                    callback.callback(piPiResult, notices);
                }
            }
        });
    }

    /**
     * Receives the request outcome; notices is never null, only possibly empty.
     */
    public interface PiPiClassNoticeCallback {
        void callback(PiPiResult result, ArrayList<PiPiNotice> notices);
    }
}
