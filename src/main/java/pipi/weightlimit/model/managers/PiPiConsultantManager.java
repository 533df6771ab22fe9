/*
 * Wraps three consultation requests: finding a free consultant, marking a consultation ready, and
 * fetching a consultation's detail. Each one builds a parameter map, posts it to its fixed
 * endpoint through the inherited postURL, and reports back through its own callback interface. The
 * free and detail requests parse the response's "data" object into a PiPiConsultant, while the
 * ready request passes on only the result. Nothing is cached, so each call goes to the server.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiConsultantManager extends PiPiManager {

    private static PiPiConsultantManager instance = null;
    private static Object lock = new Object();

    private static final String PATH_CONSULTANT_FREE = "http://api.app.example/consultation/free";

    private static final String PATH_CONSULTANT_DETAIL = "http://api.app.example/consultation/detail";

    private static final String PATH_CONSULTANT_READY = "http://api.app.example/consultation/ready";

    /**
     * Lazily creates the one shared instance under the static lock.
     */
    public static PiPiConsultantManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiConsultantManager();
            }
        }
        return instance;
    }

    public PiPiHttpTask requestConsultantFree(final ConsultantFreeCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The user id is sent only when someone is logged in; otherwise the request goes out with
        // no parameters.
        if (PiPiCurrentUserManager.getInstance().isLogin()) {
            params.put("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
        }

        return super.postURL(PATH_CONSULTANT_FREE, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject responseObject, PiPiResult result) {
                PiPiConsultant consultant = null;
                // optJSONObject returns null for a missing or non-object "data" instead of
                // throwing, which leaves consultant null.
                if (result.isSucceeded()) {
                    JSONObject dataObj = responseObject.optJSONObject("data");
                    if (dataObj != null) {
                        consultant = PiPiConsultant.parse(dataObj);
                    }
                }

                if (callback != null) {
                    callback.callback(result, consultant);
                }
            }
        });
    }

    public PiPiHttpTask requestConsultantReady(String consultantID, final ConsultantReadyCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // An empty id is omitted rather than sent as an empty value.
        if (!TextUtils.isEmpty(consultantID)) {
            params.put("consultation_id", consultantID);
        }

        return super.postURL(PATH_CONSULTANT_READY, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject responseObject, PiPiResult result) {
                // The response body is not read; callers learn only whether the request succeeded.
                if (result.isSucceeded()) {
                }
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    public PiPiHttpTask requestConsultantDetail(String consultantID, final ConsultantDetailCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(consultantID)) {
            params.put("consultation_id", consultantID);
        }

        return super.postURL(PATH_CONSULTANT_DETAIL, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject responseObject, PiPiResult result) {
                PiPiConsultant consultant = null;
                // Parsed the same way as the free request: consultant stays null on failure or
                // when "data" is absent.
                if (result.isSucceeded()) {
                    JSONObject dataObj = responseObject.optJSONObject("data");
                    if (dataObj != null) {
                        consultant = PiPiConsultant.parse(dataObj);
                    }
                }

                if (callback != null) {
                    callback.callback(result, consultant);
                }

            }
        });
    }

    /**
     * consultant may be null even when result reports success.
     */
    public interface ConsultantFreeCallback {
        void callback(PiPiResult result, PiPiConsultant consultant);
    }

    public interface ConsultantReadyCallback {
        void callback(PiPiResult result);
    }

    public interface ConsultantDetailCallback {
        void callback(PiPiResult result, PiPiConsultant consultant);
    }
}
