/*
 * Requests the current user's coach groups. The user's id is wrapped in a JSON object sent as the
 * user parameter. The reply's data.group_info array is parsed into PiPIGroup objects and handed to
 * the caller together with the result.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiMyCoachGroupManager extends PiPiManager{

	/**
	 * An absolute address, posted to as it is rather than appended to getBase().
	 */
	private static final String PATH = "http://api.service.example/user/coachgroup";
	
	private static PiPiMyCoachGroupManager instance = null;
	
	private static Object lock = new Object();
	
	public static PiPiMyCoachGroupManager getInstance(){
		synchronized(lock){
			if(instance == null){
				instance = new PiPiMyCoachGroupManager();
			}
		}
		return instance;
	}
	
	public PiPiHttpTask requestCoachGroup(final MyCoachGroupCallback callback){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject userObj = new JSONObject();
		try {
			// Any exception here, such as when no current user is set, is swallowed, and an empty
			// user object is sent.
			userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
		} catch (Exception e) {
		}
		parameters.put("user", userObj);
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				ArrayList<PiPIGroup> groups = new ArrayList<PiPIGroup>();
				// A failed result or a missing body leaves groups empty, but the callback still
				// runs.
				if(result.isSucceeded() && object != null){
					JSONObject tmpObject = object.optJSONObject("data");
					if(tmpObject != null){
						JSONArray tmpArray = tmpObject.optJSONArray("group_info");
						if(tmpArray != null){
							for(int i = 0; i < tmpArray.length(); ++i){
								// Every index is passed to parse, including the null that
								// optJSONObject gives for a non-object element.
								groups.add(PiPIGroup.parse(tmpArray.optJSONObject(i)));
							}
						}
					}
				}
				if(callback != null){
					callback.callback(groups, result);
				}
			}
		});
	}
	
	/**
	 * The list comes before the result in this callback's arguments.
	 */
	public interface MyCoachGroupCallback{
		public void callback(ArrayList<PiPIGroup> groups, PiPiResult result);
	}
}
