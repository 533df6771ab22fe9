/*
 * Submits a user's feedback text, with an optional mobile number, as a POST to a fixed endpoint
 * and passes the server's result back to the caller. getInstance creates one shared instance the
 * first time it is called, under a static lock. sendSuggest builds the parameter map, sends it
 * through the inherited postURL, and relays the result through the optional callback.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiSendSuggestManager extends PiPiManager {

	// create instance
	private static PiPiSendSuggestManager instance = null;
	/**
	 * Guards the null check and creation in getInstance so that concurrent first calls build only
	 * one instance.
	 */
	private static Object lock = new Object();

	private static final String PATH = "http://api.app.example/user/opinion";

	public static PiPiSendSuggestManager getInstance() {
		synchronized (lock) {
			if (instance == null)
				instance = new PiPiSendSuggestManager();
		}

		return instance;
	}
	
	public PiPiSendSuggestManager() {
		
	}

	/**
	 * Send suggest
	 * @param mobile user mobile phone number
	 * @param content suggest content
	 */
	public PiPiHttpTask sendSuggest(String mobile, String content, final SendSuggestCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Null or empty values are left out of the map rather than sent as blank fields, so a call
        // with both values empty posts no parameters at all.
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }

        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }

        return super.postURL(PATH, params, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {
                if (result.isSucceeded()) {

                }
                // The callback is optional; when it is null the request is still sent and the
                // result is dropped.
                if (callback != null) {
                    callback.callback(result);
                }
            }

        });
    }

	/**
	 * Callback interface for sendSuggest
	 */
	public static interface SendSuggestCallback {
		public void callback(PiPiResult result);
	}
}
