/*
 * Requests the course list for a given user id. The id is posted directly as user_id. The reply's
 * data.class_info array is parsed into PiPiClass objects, and the list and the result go to the
 * caller.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiMyPiPiJourneyManager extends PiPiManager{

	/**
	 * An absolute address, used without getBase().
	 */
	private static final String PATH = "http://api.service.example/user/course";
	
	private static PiPiMyPiPiJourneyManager instance = null;
	
	private static Object lock = new Object();
	
	public static PiPiMyPiPiJourneyManager getInstance(){
		synchronized(lock){
			if(instance == null){
				instance = new PiPiMyPiPiJourneyManager();
			}
		}
		return instance;
	}
	
	public PiPiHttpTask requestMyJourney(String userID, final MyJourneyCallback callback){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The id comes from the caller rather than from the current user, unlike the coach group
		// and influence requests.
		parameters.put("user_id", userID);
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				ArrayList<PiPiClass> classes = new ArrayList<PiPiClass>();
				// A failed result or a null body leaves classes empty, and the callback still
				// runs.
				if(result.isSucceeded() && object != null){
					JSONObject tmpObject = object.optJSONObject("data");
					if(tmpObject != null){
						JSONArray tmpArray = tmpObject.optJSONArray("class_info");
						if(tmpArray != null){
							for(int i = 0; i < tmpArray.length(); ++i){
								// Each element is parsed as is, including the null that
								// optJSONObject returns for a non-object element.
								classes.add(PiPiClass.parse(tmpArray.optJSONObject(i)));
							}
						}
					}
				}
				if(callback != null){
					callback.callback(classes, result);
				}
			}
		});
	}
	
	/**
	 * The arguments are the class list first, then the result.
	 */
	public interface MyJourneyCallback{
		public void callback(ArrayList<PiPiClass> classes, PiPiResult result);
	}
}
