/*
 * Sends a coach application and fetches its current state through the parent manager's POST
 * helper. The request URLs are the parent's base address plus a fixed path. Submission builds a
 * parameter map from whichever form fields have text and adds the chosen states as a JSON array.
 * The detail request sends no parameters and reads an integer status and an optional step object
 * from the response's "data" object. Each method reports to a caller-supplied callback, which may
 * be null.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiApplyStep;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.AppUtil;

public class PiPiApplyCoachManager extends PiPiManager {

    private static final String PATH_SUBMIT = "user/apply";
    private static final String PATH_STATE = "user/apply/detail";
    
    private static PiPiApplyCoachManager instance = null;
    private static Object lock = new Object();

    /**
     * The first call creates the instance under the lock, so concurrent first calls all get the
     * same object.
     */
    public static PiPiApplyCoachManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiApplyCoachManager();
            }
        }
        return instance;
    }
    
    public PiPiHttpTask submitData(String name,String sex,String birthday,String phone,String wx,ArrayList<String> states,final ApplyCoachSubmitDataCallback callback) {
        
        // A field is added only if it has text, so a null or empty argument leaves its key out of
        // the request instead of sending a blank value.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(name))
            params.put("user_name", name);
        
        if (!TextUtils.isEmpty(sex))
            params.put("gender", sex);
        
        if (!TextUtils.isEmpty(birthday))
            params.put("birthdate", AppUtil.getDateStamp(birthday));
        
        if (!TextUtils.isEmpty(phone))
            params.put("mobile", phone);
        
        if (!TextUtils.isEmpty(wx))
            params.put("wechat", wx);

        JSONArray jsonArray = new JSONArray();
        // A null or empty list leaves life_mode out entirely; otherwise entries are added in list
        // order, so two states become a two-element JSON array.
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                jsonArray.put(states.get(i));
            }
            params.put("life_mode", jsonArray);
        }

        String url = getBase() + PATH_SUBMIT;
        return super.postURL(url, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject jsonObject, PiPiResult result) {
                if (result.isSucceeded()) {
                    
                }
                // The callback runs whether or not the request succeeded, so callers must check
                // the result themselves.
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }
    
    public PiPiHttpTask requestApplyDetail(final ApplyCoachDetailCallback callback){
        
        String url = getBase() + PATH_STATE;
        return super.postURL(url, null, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject jsonObject, PiPiResult result) {
                // The callback gets status 0 and a null step when the request fails, the body is
                // null, or "data" or "step" is missing.
                PiPiApplyStep item = null;
                int status = 0;
                if (result.isSucceeded() && jsonObject != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // optInt returns 0 when "status" is absent or not numeric, so 0 can't be
                        // told apart from a missing value.
                        status = data.optInt("status");
                        
                        JSONObject jsonStep = data.optJSONObject("step");
                        if (jsonStep != null) {
                            item = PiPiApplyStep.parse(jsonStep);
                        }

                    }
                }
                if (callback != null) {
                    callback.callback(result, status, item);
                }

            }
        });
    }
    
    public interface ApplyCoachSubmitDataCallback {
        public void callback(PiPiResult result);
    }
    
    public interface ApplyCoachDetailCallback{
        public void callback(PiPiResult result,int status,PiPiApplyStep step);
    }
}
