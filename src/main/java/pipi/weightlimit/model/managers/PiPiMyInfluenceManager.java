/*
 * Requests the current user's influence list and people count. The user's id goes in a JSON object
 * under user. From the reply, data.influence is parsed into PiPiInfluence objects and
 * data.people_count is read as an int, and both reach the caller with the result.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiInfluence;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiMyInfluenceManager extends PiPiManager{

	/**
	 * An absolute address, used without getBase().
	 */
	private static final String PATH = "http://api.service.example/user/influence";
	
	private static PiPiMyInfluenceManager instance = null;
	
	private static Object lock = new Object();
	
	public static PiPiMyInfluenceManager getInstance(){
		synchronized(lock){
			if(instance == null){
				instance = new PiPiMyInfluenceManager();
			}
		}
		return instance;
	}
	
	public PiPiHttpTask requestMyInfluence(final MyInfluenceCallback callback){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject userObj = new JSONObject();
		try {
			// If there is no current user, the exception is swallowed and the request goes out
			// with an empty user object.
			userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
		} catch (Exception e) {
		}
		parameters.put("user", userObj);
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				ArrayList<PiPiInfluence> influences = new ArrayList<PiPiInfluence>();
				// Stays 0 when the request fails or the data object is missing.
				int count = 0;
				if(result.isSucceeded() && object != null){
					JSONObject tmpObject = object.optJSONObject("data");
					if(tmpObject != null){
						JSONArray tmpArray = tmpObject.optJSONArray("influence");
						if(tmpArray != null){
							for(int i = 0; i < tmpArray.length(); ++i){
								// Null entries from optJSONObject are passed to Parse as well, not
								// skipped.
								influences.add(PiPiInfluence.Parse(tmpArray.optJSONObject(i)));
							}
						}
						// optInt gives 0 when people_count is absent or not a number, so a reply
						// without it reports a count of 0.
						count = tmpObject.optInt("people_count");
					}
				}
				if(callback != null){
					callback.callback(count, influences, result);
				}
			}
		});
	}
	
	/**
	 * The arguments are count first, then the list, then the result.
	 */
	public interface MyInfluenceCallback{
		public void callback(int count, ArrayList<PiPiInfluence> influences, PiPiResult result);
	}
}
