/*
 * Fetches, for one class, the users who have not checked in for breakfast, lunch, dinner, sports
 * and weight. requestNoCardData posts the class ID with a start and end time from AppUtil, reads
 * five sections under "data" and turns each section's "user" array into a list of PiPiUser. All
 * five lists reach the callback together in one call.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.AppUtil;

public class PiPiClassNoCardManager	extends	PiPiManager	{

	private	static	final	String	PATH	=	"https://api.app.example/nocard/list";
	
	private	static	PiPiClassNoCardManager	instance	=	null;
	private	static	Object	lock	=	new	Object();

	public	static PiPiClassNoCardManager	getInstance()	{

		synchronized (lock)	{

			if (null == instance)	{

				instance = new PiPiClassNoCardManager();
			}
		}

		return instance;
	}

	//拉取班级未打卡数据
	public PiPiHttpTask requestNoCardData(
			String classID,
			final PiPiClassNoCardCallback callback) {
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject object = new JSONObject();
		try {
			object.put("id", classID);
		} catch (Exception e) {	}
		
		parameters.put("classes", object);
		// The time window comes from AppUtil when the request is built; callers cannot pass their
		// own range.
		parameters.put("start_time", AppUtil.getStartTimeForPHP());
		parameters.put("end_time", AppUtil.getEndTimeForPHP());
		
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				
				// The lists are created before parsing, so the callback always gets five non-null
				// lists, all empty if the request failed or the body was null.
				ArrayList<PiPiUser>	breakfast_users		=	new	ArrayList<PiPiUser>();
				ArrayList<PiPiUser>	lunch_users			=	new	ArrayList<PiPiUser>();
				ArrayList<PiPiUser>	dinner_users		=	new	ArrayList<PiPiUser>();
				ArrayList<PiPiUser>	sports_users		=	new	ArrayList<PiPiUser>();
				ArrayList<PiPiUser>	weight_users		=	new	ArrayList<PiPiUser>();
				
				JSONObject breakObj	=	null;
				JSONObject lunchObj =	null;
				JSONObject dinnerObj=	null;
				JSONObject sportObj	=	null;
				JSONObject weightObj=	null;
				
				if (result.isSucceeded() && null != object) {
					
					JSONObject tmpObj = object.optJSONObject("data");
					if (null != tmpObj) {
						
						// Response keys map to callback lists as unbreakfast to breakfast, unlunch
						// to lunch, unsupper to dinner, unsport to sports and unfat to weights.
						breakObj= tmpObj.optJSONObject("unbreakfast");
						lunchObj= tmpObj.optJSONObject("unlunch");
						dinnerObj=tmpObj.optJSONObject("unsupper");
						sportObj= tmpObj.optJSONObject("unsport");
						weightObj=tmpObj.optJSONObject("unfat");
					}
					
					// Each section is parsed on its own, so a missing or malformed section empties
					// only its own list.
					if(null != breakObj){
						
						JSONArray breakArray = breakObj.optJSONArray("user");
						if (null != breakArray) {
							for (int i = 0; i < breakArray.length(); ++i) {
								// Entries that are not JSON objects come back as null from
								// optJSONObject and are passed to PiPiUser.parse as they are.
								breakfast_users.add(PiPiUser.parse(breakArray.optJSONObject(i)));
							}
						}
					}
					
					if(null != lunchObj){
						
						JSONArray lunchArray = lunchObj.optJSONArray("user");
						if (null != lunchArray) {
							for (int i = 0; i < lunchArray.length(); ++i) {
								lunch_users.add(PiPiUser.parse(lunchArray.optJSONObject(i)));
							}
						}
					}
					
					if(null != dinnerObj){
						
						JSONArray dinnerArray = dinnerObj.optJSONArray("user");
						if (null != dinnerArray) {
							for (int i = 0; i < dinnerArray.length(); ++i) {
								dinner_users.add(PiPiUser.parse(dinnerArray.optJSONObject(i)));
							}
						}
					}
					
					if(null != sportObj){
						
						JSONArray  sportArray = sportObj.optJSONArray("user");
						if(null != sportArray){
							for(int  i = 0; i < sportArray.length(); ++i){
								sports_users.add(PiPiUser.parse(sportArray.optJSONObject(i)));
							}
						}
					}
					
					if(null != weightObj){
						
						JSONArray  weightArray = weightObj.optJSONArray("user");
						if(null != weightArray){
							for(int  i = 0; i < weightArray.length(); ++i){
								weight_users.add(PiPiUser.parse(weightArray.optJSONObject(i)));
							}
						}
					}
				}
				
				if (null != callback) {
					
					// The lists are positional, so this order must match the interface: breakfast,
					// lunch, dinner, sports, weights.
					callback.callback(result, breakfast_users, lunch_users, dinner_users, sports_users, weight_users);
				}
			}
		});
	}
	
	/**
	 * Implementations tell the meal lists apart only by position, since all five parameters share
	 * one type.
	 */
	public static interface PiPiClassNoCardCallback {

		public void callback(
				PiPiResult result,
				ArrayList<PiPiUser> breakfast,
				ArrayList<PiPiUser> lunch,
				ArrayList<PiPiUser> dinner,
				ArrayList<PiPiUser> sports, 
				ArrayList<PiPiUser> weights);

	}
}
