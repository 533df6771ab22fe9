/*
 * Builds and sends the app's account-related HTTP requests: user detail lookup, profile, password
 * and phone updates, mobile verification codes, password recovery, a coach application, evaluation
 * state and submission, logout and an ssid lookup. Most request methods join getBase() with a
 * relative path constant, fill a HashMap of parameters and hand them to the inherited postURL with
 * an anonymous Callback. Several nest a "user" JSONObject that carries the logged-in user's id
 * from PiPiCurrentUserManager. Each callback reads fields from the response's "data" object and
 * forwards the PiPiResult plus any parsed values to a listener interface declared here. Password
 * recovery is a chain: the code request yields a session string, which the verify and change calls
 * send back through the session-taking postURL overload.
 */
package pipi.weightlimit.model.managers;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiUserManager extends PiPiManager
{
	/**
	 * Lazily created shared instance, only ever assigned inside getInstance while holding lock.
	 */
	private static PiPiUserManager instance = null;
	private static Object          lock     = new Object();
	
	/**
	 * Paths are relative and are appended to getBase() by each request method.
	 */
	private static final String PATH_GET_CODE = "user/mobile/change";
	private static final String PATH_CHECK_CODE = "user/mobile/verification";
	private static final String PATH_UPDATE_PWD  = "user/passwd/modify";
	private static final String PATH_UPDATE_USER  = "user/complete";
	private static final String PATH_UPDATE_PHONE  = "user/phone/new";
	
	// 注册
	private static final String PATH_REGISTER_MOBILE_CODE = "account/register/code";

	// 忘记密码
	private static final String PATH_RETRIEVE_PASSWORD_MOBILE_CODE = "account/password/forgot";
	private static final String PATH_RETRIEVE_PASSWORD_MOBILE_CODE_VERIFY = "mobile/code/check";
	private static final String PATH_RETRIEVE_PASSWORD = "account/password/change";
	
	// PiPi
	private static final String PATH_TALK_WITH_PIPI = "secy/info";
	private static final String PATH_LOGOUT = "account/logout";
	
	private static final String PATH_USER_APPLY = "user/apply";
	
	
	private static final String PATH_GET_EVALUATION_STATE  = "evaluate";
	private static final String PATH_SUBMIT_EVALUATION  = "evaluate/submit";
	
	private static final String PATH_USERINFO = "user/detail";
	
	private static final String PATH_PIPI_ADVICE = "library/location";
	
	/**
	 * The null check and the construction both run inside the lock, so concurrent first calls
	 * still create a single instance. Every call takes the lock, even after creation.
	 */
	public static PiPiUserManager getInstance()
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new PiPiUserManager();
			}
		}
		
		return instance;
	}
	
	/**
	 * Used by requestUserInfo and requestPiPi; user is null whenever the request failed or the
	 * response had no data.user object.
	 */
	public static interface PiPiUserInfoCallback
	{
		void callback(PiPiResult result, PiPiUser user);
	}
	
	/**
	 * An empty or null userID fails at once on the calling thread and returns null without any
	 * network call. Otherwise this posts {"user":{"id":userID}} and returns the task from postURL.
	 */
	public PiPiHttpTask requestUserInfo(String userID, final PiPiUserInfoCallback callback)
	{
		PiPiHttpTask task = null;
		if(TextUtils.isEmpty(userID))
		{
			if(callback != null)
			{
				PiPiResult result = new PiPiResult();
				result.fail();
				callback.callback(result, null);
			}
		}
		else
		{
			String url = this.getBase() + PATH_USERINFO; 
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			JSONObject userObj = new JSONObject();
			try
			{
				if (!android.text.TextUtils.isEmpty(userID)) {
					userObj.put("id", userID);
					parameters.put("user", userObj);
				}
			}
			catch (Exception e1)
			{
			}
			
			// The listener is called from inside this Callback, whenever postURL delivers the
			// response.
			task = super.postURL(url, parameters, new Callback(){
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject json,
						PiPiResult result) {
					
					PiPiUser user = null;
					if(result.isSucceeded() && json != null)
					{
						try {
							// getJSONObject throws JSONException when "data" is absent or not an
							// object; the catch below then leaves user null and the listener is
							// still notified.
							JSONObject tmpObj = json.getJSONObject("data");
							if(tmpObj != null)
							{
								JSONObject userObj = tmpObj.optJSONObject("user");
								if(userObj != null)
								{
									user = PiPiUser.parse(userObj);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Fires on failure as well as success, so callers must check result before
					// trusting user.
					if(callback != null)
					{
						callback.callback(result, user);
					}
				}});
		}
		
		return task;
	}
	
	/**
	 * Shared by every method here that reports only success or failure.
	 */
	public static interface UpdateUserInfoCallback
	{
		void callback(PiPiResult result);
	}
	
	/**
	 * With isAutograph true only the id and autograph are sent; with false every non-empty profile
	 * field is sent. The id always comes from the logged-in user, not from the user argument. On
	 * success the server's returned user replaces the current user.
	 */
	public PiPiHttpTask updateUserInfo(boolean isAutograph, PiPiUser user, final UpdateUserInfoCallback callback)
	{
		String name      = user.getmNickName();
		user.getmAvatarStorageURL();
		String birthday  = user.getmBirthday();
		String sex       = user.getmSex();
		String autograph = user.getmAutograph();
		String weight       = user.getmWeight();
		String targetWeight       = user.getmTargetWeight();
		String status       = user.getmFitStatus();
		String tmpSex;
		
		// Only the exact string "男" becomes "male"; an empty or null sex stays empty and is
		// left out; anything else becomes "female".
		if("男".equals(sex))
		{
			tmpSex = "male";
		}
		else if(android.text.TextUtils.isEmpty(sex))
		{
			tmpSex = "";
		}
		else
		{
			tmpSex = "female";
		}
		
		
		// The "user" object is added only when someone is logged in; otherwise the request is
		// posted with an empty parameter map.
		String urlInfo = this.getBase() + PATH_UPDATE_USER; 
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject userObj = new JSONObject();
		JSONObject imageObj = new JSONObject();
		if (PiPiCurrentUserManager.getInstance().isLogin()) {
			try {
				userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
			} catch (Exception e1) {
			}

			if(!isAutograph)
			{
				// Each field is put only when non-empty, so blank values are left out of the
				// request rather than sent as empty strings.
				if (!android.text.TextUtils.isEmpty(name)) {
					try {
						userObj.put("nickname", name);
					} catch (Exception e1) {
					}
				}
	
				if (!android.text.TextUtils.isEmpty(birthday)) {
					try {
						userObj.put("birthday", birthday);
					} catch (Exception e1) {
					}
				}
	
				// Uses the mapped value, so a null or empty sex never produces a "sex" key.
				if (!android.text.TextUtils.isEmpty(tmpSex)) {
					try {
						userObj.put("sex", tmpSex);
					} catch (Exception e1) {
					}
				}
	
				if (!android.text.TextUtils.isEmpty(autograph)) {
					try {
						userObj.put("autograph", autograph);
					} catch (Exception e1) {
					}
				}
				
				if (!android.text.TextUtils.isEmpty(weight)) {
					try {
						userObj.put("weight", weight);
					} catch (Exception e1) {
					}
				}
				
				if (!android.text.TextUtils.isEmpty(targetWeight)) {
					try {
						userObj.put("target_weight", targetWeight);
					} catch (Exception e1) {
					}
				}
	
				// The avatar is a nested object with url, width, height and mime. It is added only
				// when an image exists and its URL is non-empty; an image with an empty URL sends
				// no "avatar" key at all.
				if (user.getMpiPiPiImage() != null) {
					try {
						if (!android.text.TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl()))
						{
							imageObj.put("url", user.getMpiPiPiImage().getmUrl());
							imageObj.put("width", user.getMpiPiPiImage().getmWidth());
							imageObj.put("height", user.getMpiPiPiImage().getmHeight());
							imageObj.put("mime", user.getMpiPiPiImage().getmMime());
							userObj.put("avatar", imageObj);
						}
					} catch (Exception e1) {
					}
				}
	
				if (!android.text.TextUtils.isEmpty(status)) {
					try {
						userObj.put("fit_status", status);
					} catch (Exception e1) {
					}
				}
			}
			else
			{						
				// Autograph-only mode: every other field, including the avatar, is skipped.
				if (!android.text.TextUtils.isEmpty(autograph)) {
					try {
						userObj.put("autograph", autograph);
					} catch (Exception e1) {
					}
				}
			}
			
			parameters.put("user", userObj);
		}
		
		return super.postURL(urlInfo, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				{
					// The current user is replaced before the listener runs, so the listener
					// already sees the updated user in PiPiCurrentUserManager.
					if(result.isSucceeded() && json != null)
					{
						JSONObject tmpObj = json.optJSONObject("data");
						if(tmpObj != null)
						{
							PiPiUser tmpUser = PiPiUser.parse(tmpObj.optJSONObject("user"));
							PiPiCurrentUserManager.getInstance().setUser(tmpUser);
						}
					}
				}
				
				if(callback != null)
				{
					callback.callback(result);
				}
			}
		});
	}
	
	/**
	 * Sends id, old_password and new_password nested under "user", but only when logged in; the
	 * passwords are sent as given, with no empty check.
	 */
	public PiPiHttpTask updatePwd(String oldPwd, String newPwd, final UpdateUserInfoCallback callback)
	{
		String urlInfo = this.getBase() + PATH_UPDATE_PWD; 
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject userObj = new JSONObject();
		if (PiPiCurrentUserManager.getInstance().isLogin()) {
			try {
				userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
			} catch (Exception e1) {
			}

			try {
				userObj.put("old_password", oldPwd);
			} catch (Exception e1) {
			}
			
			try {
				userObj.put("new_password", newPwd);
			} catch (Exception e1) {
			}
			
			parameters.put("user", userObj);
		}
		
		return super.postURL(urlInfo, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				if(result.isSucceeded())
				{
				}
				
				if(callback != null)
				{
					callback.callback(result);
				}
			}
		});
	}
	
	/**
	 * The only parameter is the logged-in user's id under "user"; the new number itself is not
	 * sent by this call.
	 */
	public PiPiHttpTask updatePhone(final UpdateUserInfoCallback callback)
	{
		String urlInfo = this.getBase() + PATH_UPDATE_PHONE; 
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject userObj = new JSONObject();
		if (PiPiCurrentUserManager.getInstance().isLogin()) {
			try {
				userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
			} catch (Exception e1) {
			}
			
			parameters.put("user", userObj);
		}
		
		return super.postURL(urlInfo, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				if(result.isSucceeded())
				{
				}
				
				if(callback != null)
				{
					callback.callback(result);
				}
			}
		});
	}
	
	/**
	 * isNew picks the endpoint: false posts to PATH_GET_CODE, true to "user/mobile/invite". Unlike
	 * the profile calls, mobile and country_code are top-level parameters rather than nested under
	 * "user".
	 */
	public PiPiHttpTask getCheckCode(boolean isNew, String number, String areaCode, final UpdateUserInfoCallback callback)
	{
		String url;
		if(!isNew)
		{
			url = this.getBase() + PATH_GET_CODE;
		}
		else
		{
			url = this.getBase() + "user/mobile/invite";
		}
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("mobile", number);
		parameters.put("country_code", areaCode);
		
		return super.postURL(url, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				if(result.isSucceeded())
				{
				}
				
				if(callback != null)
				{
					callback.callback(result);
				}
			}
		});
	}
	
	/**
	 * Pairs with getCheckCode through the same isNew flag: false posts to PATH_CHECK_CODE, true to
	 * "user/mobile/update". Each adds the code to mobile and country_code.
	 */
	public PiPiHttpTask checkCode(boolean isNew, String code, String number, String areaCode, final UpdateUserInfoCallback callback)
	{
		String url;
		if(!isNew)
		{
			url = this.getBase() + PATH_CHECK_CODE;
		}
		else
		{
			url = this.getBase() + "user/mobile/update";
		}
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("mobile", number);
		parameters.put("country_code", areaCode);
		parameters.put("code", code);
		
		return super.postURL(url, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				if(result.isSucceeded())
				{					
				}
				
				if(callback != null)
				{
					callback.callback(result);
				}
			}
		});
	}
	
	/**
	 * Used by the password recovery verify and change steps, which report only success or failure.
	 */
	public static interface RegisterMobileCodeCallback
	{
		void callback(PiPiResult result);
	}	
	
	/**
	 * mobile is checked before areaCode. An early failure reports an empty session "" and returns
	 * null; the recovery variant reports null instead.
	 */
	public PiPiHttpTask requectRegisterMobileCode(String mobile, String areaCode,  final RetrievePasswordSendMobile callback)
	{
		PiPiHttpTask task = null;
		if(android.text.TextUtils.isEmpty(mobile) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result, "");
		}
		else if(android.text.TextUtils.isEmpty(areaCode) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result, "");
		}
		else
		{
			String url = this.getBase() + PATH_REGISTER_MOBILE_CODE;
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mobile", mobile);
			parameters.put("country_code", areaCode);
			
			task = super.postURL(url, parameters, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject json,
						PiPiResult result) {
					
					// Stays "" on failure, when "data" is missing, or when optString finds no
					// "session" key.
					String session = "";
					if(result.isSucceeded() && json != null)
					{
						try
						{
							JSONObject dataObj = json.optJSONObject("data");
							if(dataObj != null)
							{
								session = dataObj.optString("session");
							}
						}
						catch(Exception e)
						{
						}
					}
					
					if(callback != null)
					{
						callback.callback(result, session);
					}
				}
			});
		}
		
		return task;
	}
	
	/**
	 * An empty or null comment is replaced with a fixed default text. Unlike the profile calls,
	 * the request is sent with no login check.
	 */
	public PiPiHttpTask requectApply(String comment,  final UpdateUserInfoCallback callback)
	{
		PiPiHttpTask task = null;
		String url = this.getBase() + PATH_USER_APPLY;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("comment", android.text.TextUtils.isEmpty(comment) ? "申请教练" : comment);
		
		task = super.postURL(url, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				if(result.isSucceeded())
				{
				}
				
				if(callback != null)
				{
					callback.callback(result);
				}
			}
		});
		
		return task;
	}
	
	/**
	 * session is the value the server returns with a sent code; callers pass it back to the verify
	 * and change steps.
	 */
	public static interface RetrievePasswordSendMobile
	{
		void callback(PiPiResult result, String session);
	}		

	/**
	 * First recovery step. Empty mobile or areaCode reports failure with a null session and
	 * returns null without sending.
	 */
	public PiPiHttpTask requectRetrievePasswordMobileCode(String mobile, String areaCode,  final RetrievePasswordSendMobile callback)
	{
		PiPiHttpTask task = null;
		if(android.text.TextUtils.isEmpty(mobile) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result, null);
		}
		else if(android.text.TextUtils.isEmpty(areaCode) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result, null);
		}
		else
		{
			String url = this.getBase() + PATH_RETRIEVE_PASSWORD_MOBILE_CODE;
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mobile", mobile);
			parameters.put("country_code", areaCode);
			
			task = super.postURL(url, parameters, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject json,
						PiPiResult result) {
					
					if(callback != null)
					{						
						String session = null;
						try
						{
							// Read whatever the result. If json or "data" is null, the
							// NullPointerException is caught and session stays null; a missing
							// "session" key gives "".
							session = json.optJSONObject("data").optString("session");
						}
						catch(Exception e) 
						{}
						
						callback.callback(result, session);
					}
				}
			});
		}
		
		return task;
	}
	
	/**
	 * Second recovery step. mobile, areaCode and code are checked in that order, and the first
	 * empty one fails; session is not checked and goes to the four-argument postURL.
	 */
	public PiPiHttpTask requectRetrievePasswordMobileCodeVerify(String mobile, String areaCode, String code, String session, final RegisterMobileCodeCallback callback)
	{
		PiPiHttpTask task = null;
		if(android.text.TextUtils.isEmpty(mobile) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result);
		}
		else if(android.text.TextUtils.isEmpty(areaCode) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result);
		}
		else if(android.text.TextUtils.isEmpty(code) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result);
		}
		else
		{
			String url = this.getBase() + PATH_RETRIEVE_PASSWORD_MOBILE_CODE_VERIFY;
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mobile", mobile);
			parameters.put("country_code", areaCode);
			parameters.put("code", code);
			
			task = super.postURL(url, session, parameters, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject json,
						PiPiResult result) {
					
					if(callback != null)
					{
						callback.callback(result);
					}
				}
			});
		}
		
		return task;
	}
	
	
	/**
	 * Final recovery step. It checks four fields in order, mobile, areaCode, code and password,
	 * then posts them with the session from the code request.
	 */
	public PiPiHttpTask requectRetrievePassword(String mobile, String areaCode, String code, String password, String session, final RegisterMobileCodeCallback callback)
	{
		PiPiHttpTask task = null;
		
		if(android.text.TextUtils.isEmpty(mobile) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result);
		}
		else if(android.text.TextUtils.isEmpty(areaCode) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result);
		}
		else if(android.text.TextUtils.isEmpty(code) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result);
		}
		else if(android.text.TextUtils.isEmpty(password) && callback != null)
		{
			PiPiResult result = new PiPiResult();
			result.fail();
			callback.callback(result);
		}
		else
		{
			String url = this.getBase() + PATH_RETRIEVE_PASSWORD;
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mobile", mobile);
			parameters.put("country_code", areaCode);
			parameters.put("code", code);
			parameters.put("password", password);
			
			task = super.postURL(url, session, parameters, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject json,
						PiPiResult result) {
					
					if(callback != null)
					{
						callback.callback(result);
					}
				}
			});
		}
		
		return task;
	}
	
	/**
	 * Posts with no parameters and parses data.user the same way requestUserInfo does. The result
	 * goes through the same callback type.
	 */
	public PiPiHttpTask requestPiPi(final PiPiUserInfoCallback callback)
	{
		String url = this.getBase() + PATH_TALK_WITH_PIPI;
		
        return super.postURL(url, null, new Callback(){

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				PiPiUser user = null;
				if(result.isSucceeded())
				{
					JSONObject dataObj = json.optJSONObject("data");
					if(dataObj != null)
					{
						JSONObject userObj = dataObj.optJSONObject("user");
						if(userObj != null)
						{
							user = PiPiUser.parse(userObj);
						}
					}
				}
				
				if(callback != null)
				{
					callback.callback(result, user);
				}
			}});
	}
	
	/**
	 * No listener is taken and the response is discarded; the returned task is the caller's only
	 * handle on the request.
	 */
	public PiPiHttpTask requestLogout()
	{
		String url = this.getBase() + PATH_LOGOUT;
		
        return super.postURL(url, null, new Callback(){

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
			}});
	}

	
	/**
	 * cancelUrl comes before strUrl in the parameters, so implementers must not swap them.
	 */
	public static interface GetEvaluationStateCallback
	{
		void callback(PiPiResult result, boolean state, boolean enableConsultant, String cancelUrl, String strUrl);
	}
		
	/**
	 * user_id is sent only when logged in; otherwise the request is posted with an empty map.
	 */
	public PiPiHttpTask getEvaluationState(final GetEvaluationStateCallback callback)
	{
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		
		if (PiPiCurrentUserManager.getInstance().isLogin())
		{
			String userID = PiPiCurrentUserManager.getInstance().getUser().getID();
			parameters.put("user_id", userID);
			
		}
			
		String url = this.getBase() + PATH_GET_EVALUATION_STATE;
        return super.postURL(url, parameters, new Callback(){

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				// Defaults reach the listener when the request fails or "data" is missing;
				// optBoolean also yields false for an absent key.
				boolean state = false;
				boolean enableConsultant = false;
				String url = "";
				String cancelUrl = "";
				
				if(result.isSucceeded())
				{
					JSONObject dataObj = json.optJSONObject("data");
					if(dataObj != null)
					{
						url = dataObj.optString("evaluation_url");
						cancelUrl = dataObj.optString("cancel_url");
						state = dataObj.optBoolean("has_evaluated");
						enableConsultant = dataObj.optBoolean("enable_consult");
					}
				}
				
				if(callback != null)
				{
					// The argument order matches the interface: cancel_url is passed before
					// evaluation_url.
					callback.callback(result, state, enableConsultant, cancelUrl, url);
				}
			}});
	}

	
	public static interface SubmitEvaluationCallback
	{
		void callback(PiPiResult result, String strUrl);
	}
		
	/**
	 * All fields are sent only when logged in; otherwise the map stays empty. gender is left out
	 * when empty. birthday, height and weight are boxed as Long and Integer in the map.
	 */
	public PiPiHttpTask submitEvaluation(long birthday, String gender, int height, int weight, final SubmitEvaluationCallback callback)
	{
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		
		if (PiPiCurrentUserManager.getInstance().isLogin())
		{
			String userID = PiPiCurrentUserManager.getInstance().getUser().getID();
			parameters.put("user_id", userID);
			parameters.put("birthday", birthday);
			if(!android.text.TextUtils.isEmpty(gender))
			{
				parameters.put("gender", gender);
			}
			parameters.put("height", height);
			parameters.put("weight", weight);
		}
			
		String url = this.getBase() + PATH_SUBMIT_EVALUATION;
        return super.postURL(url, parameters, new Callback(){

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				String url = "";
				
				if(result.isSucceeded())
				{
					JSONObject dataObj = json.optJSONObject("data");
					if(dataObj != null)
					{
						// The returned evaluation_url is the same field getEvaluationState reads;
						// it stays "" on failure or when "data" is missing.
						url = dataObj.optString("evaluation_url");
					}
				}
				
				if(callback != null)
				{
					callback.callback(result, url);
				}
			}});
	}
	
	/**
	 * isSecond is -1 when no "data" object was read, and 0 when "data" exists but lacks
	 * "is_second".
	 */
	public static interface GetUserSSIDCallback
	{
		void callback(PiPiResult result, String ssid, int isSecond);
	}
	
	/*------------------ 获取ssid-----------------*/
	public PiPiHttpTask getUserSSID(final GetUserSSIDCallback callback)
	{
		String url = this.getBase() + PATH_PIPI_ADVICE;
		
        return super.postURL(url, null, new Callback(){

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json,
					PiPiResult result) {
				
				String ssid = "";
				// -1 differs from optInt's missing-key default of 0, so callers can tell "no data"
				// from "key absent".
				int isSecond=-1;
				if(result.isSucceeded())
				{
					if(json != null)
					{
						JSONObject dataObj = json.optJSONObject("data");
						if(dataObj != null)
						{
							ssid = dataObj.optString("ssid");
							isSecond=dataObj.optInt("is_second");
						}
					}
				}
				
				if(callback != null)
				{
					callback.callback(result, ssid,isSecond);
				}
			}});
	}
	
}
