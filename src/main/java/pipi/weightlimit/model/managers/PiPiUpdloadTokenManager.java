/*
 * Sends the device's push token to a fixed endpoint with a POST through the inherited postURL.
 * getInstance builds one shared instance under a static lock the first time it is called.
 * uploadPushToken puts the token in a parameter map and returns the task that postURL creates.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiUpdloadTokenManager extends PiPiManager {

	//create instance
	private static PiPiUpdloadTokenManager instance = null;
	private static Object lock = new Object();

	private static final String PATH = "http://api.app.example/push/client/update";

	public static PiPiUpdloadTokenManager getInstance() {
		synchronized (lock) {
			if (instance == null)
				instance = new PiPiUpdloadTokenManager();
		}

		return instance;
	}
	
	public PiPiUpdloadTokenManager() {
		
	}
	
	/**
	 * Upload device push token
	 * @param token	push token
	 */
	public PiPiHttpTask uploadPushToken(String token, final UploadPushTokenCallback callback) {
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// A null or empty token is left out, so the request is still sent, but with an empty
		// parameter map.
		if (!TextUtils.isEmpty(token))
			parameters.put("token", token);
		
		
		return super.postURL(PATH, parameters, new Callback() {
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {
								
			}

		});
	}

	/**
	 * Callback interface for uploadPushToken
	 */
	public static interface UploadPushTokenCallback {
        public void callback(PiPiResult result);
    }
}
