/*
 * Posts the signed-in user's choice on a class agreement and reports only the request outcome.
 * requestAgreement sends the class ID, the current user's ID and the status under "choose"; the
 * response body is not read.
 */
package pipi.weightlimit.model.managers;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiClassAgreementManager extends PiPiManager {
	
	private static final String PATH = "https://api.app.example/classes/agreement";
	
	private static PiPiClassAgreementManager instance = null;
	private static Object lock = new Object();
	
	public static PiPiClassAgreementManager getInstance() {
		
		synchronized (lock) {
			
			if (null == instance) {
				
				instance = new PiPiClassAgreementManager();
			}
		}
		
		return instance;
	}
	
	public PiPiClassAgreementManager() {
		
	}
	
	public interface PiPiClassAgreeMentCallback {
		
		public void callback(PiPiResult result);
	}
	
	public PiPiHttpTask requestAgreement(String classID, int status, final PiPiClassAgreeMentCallback callback) {
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("classes_id", classID);
		// getUser() must return a user at call time, since its ID is dereferenced directly while
		// building the parameters.
		parameters.put("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
		parameters.put("choose", status);
		
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(
					PiPiHttpTask task,
					JSONObject object,
					PiPiResult result) {
				
				if (result.isSucceeded()) {
					
					
					
				}
				
				// The callback receives the result whether or not it succeeded; nothing is cached
				// on success.
				if (null != callback) {
					
					callback.callback(result);
				}
			}
		});
	}
	
}
