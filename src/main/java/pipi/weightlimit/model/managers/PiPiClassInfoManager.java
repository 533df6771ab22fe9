/*
 * Wraps two class endpoints: fetching a class's detail record and switching reminders for a class
 * or group between silence and normal. Both post to a fixed URL through postURL and report back
 * through small callback interfaces; only the detail request parses the response.
 */
package pipi.weightlimit.model.managers;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public	class	PiPiClassInfoManager	extends	PiPiManager{
	
	private	static	final	String	PATH	=	"https://api.app.example/classes/detail";
	
	private	static final	String	PATH_MUTE	=	"https://api.app.example/user/noremind";
	
	private	static	PiPiClassInfoManager	instance	=	null;
	private	static	Object	lock	=	new	Object();
	
	public	static	PiPiClassInfoManager	getInstance(){
		
		synchronized	(lock)	{
			
			if	(instance	==	null){
				
				instance	=	new	PiPiClassInfoManager();
			}
		}
		
		return	instance;
	}
	
	//获取班级详情
	public	PiPiHttpTask	requestClassInfo(
			final	String	classID,
			final	PiPiClassInfoCallback	callback){
		
		// The class goes as a nested object {"id": classID} under "classes", matching the other
		// class requests.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject object = new JSONObject();
		try {
			object.put("id", classID);
		} catch (Exception e) {	}

		parameters.put("classes", object);

		return	super.postURL(PATH	,	parameters, new Callback() {

			@Override
			public	void	doCallback(PiPiHttpTask	task	,	JSONObject	object,
					PiPiResult	result)	{
				
				// classInfo stays null unless the request succeeded and data.class_info parsed; a
				// missing key throws from getJSONObject and a null body throws
				// NullPointerException, both caught below.
				PiPiClass	classInfo	=	null;
				if	(result.isSucceeded())	{
					try	{
						JSONObject tmpObject = object.getJSONObject("data");
						if (tmpObject != null) {
							JSONObject classObject = tmpObject.getJSONObject("class_info");
							classInfo = PiPiClass.parse(classObject);
						}
					}	catch	(Exception	e0)	{}
				}
				
				if	(null	!=	callback)	{
					
					callback.callback(result	,	classInfo);
				}
			}
		});
	}
	
	//班级禁言
	public PiPiHttpTask requestClassMute(
			boolean isCheck,
			boolean isClass,
			final String id,
			final PiPiClassMuteCallback callback) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
		// isClass picks the key and isCheck the mode: for example isCheck true with isClass false
		// sends {user_id, group_id: id, type: "silence"}.
		if (isClass) {
			parameters.put("class_id", id);
		}else {
			parameters.put("group_id", id);
		}
		
		if (isCheck) {
			parameters.put("type", "silence");
		}else {
			parameters.put("type", "normal");
		}

		return	super.postURL(PATH_MUTE	,	parameters, new Callback(){

			@Override
			public	void	doCallback(	PiPiHttpTask	task	,	JSONObject	object
					,	PiPiResult	result)	{

				// The response body is not read; callers learn only the outcome.
				if	(result.isSucceeded())	{

				}

				if	(null	!=	callback)	{

					callback.callback(result);
				}
			}
		});
	}
	
	//班级详情回调
	public static interface PiPiClassInfoCallback{

		/**
		 * classInfo is null whenever the request failed or the detail could not be parsed.
		 */
		public void callback(PiPiResult	result, PiPiClass classInfo);
	}
	
	//班级消息静音
	public static interface PiPiClassMuteCallback{
		
		public void callback(PiPiResult result);
	}
}
