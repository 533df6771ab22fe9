/*
 * Logs a user in, either with mobile number, country code and password or with a WeChat profile,
 * by posting to the server through the inherited postURL. Both login callbacks follow the same
 * steps on success. They read data.user and data.system from the reply, save system.session in
 * shared preferences as USER_SESSION, call PiPiDatabaseManager.init with the user id and fetch
 * PiPiSessionManager, copy the session into the user JSON as token, parse a PiPiUser and make it
 * the current user. The caller's callback runs on success and failure alike, with a null user when
 * nothing was parsed. loginFeedback posts with no parameters and ignores the reply.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.SharedPreferencesUtil;

/**
 * 登录协议
 * 
 */
public class PiPiLoginManager extends PiPiManager{

	private static final String PATH = "account/login";
	
	private static final String PATH_LOGIN_FEEDBACK = "login/feedback";
	private static final String PATH_WECHAT = "account/connect";
	
	private static PiPiLoginManager instance = null;
	
	private static Object lock = new Object();
	
	/**
	 * Creates the single instance lazily while holding lock; after the first call every caller
	 * gets the same object.
	 */
	public static PiPiLoginManager getInstance(){
		synchronized(lock){
			if(instance == null){
				instance = new PiPiLoginManager();
			}
		}
		return instance;
	}
	
	/**
	 * 登录
	 */
	public PiPiHttpTask requestLogin(String mobile, String countryCode, String password, final PiPiLoginCallback callback){
		// getBase() supplies the server prefix, and PATH is relative to it.
		String url = getBase() + PATH;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("mobile", mobile);
		parameters.put("countryCode", countryCode);
		// The password is sent under the key passwd.
		parameters.put("passwd", password);
		return super.postURL(url, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				PiPiUser user = null;
				if(result.isSucceeded()){
					JSONObject tmpObj = null;
					JSONObject userObj = null;
					JSONObject systemObj = null;
					String session = null;
					try {
						if(object != null){
							// getJSONObject throws when a key is missing, so a reply without
							// data.user jumps to the catch: no session is saved and userObj stays
							// null.
							tmpObj = object.getJSONObject("data");
						}
						if(tmpObj != null){
							userObj = tmpObj.getJSONObject("user");
							systemObj = tmpObj.getJSONObject("system");
						}
						if(systemObj != null){
							// optString returns an empty string when session is absent, and that
							// empty string is still stored.
							session = systemObj.optString("session");
							//存储sharedpreferences
							SharedPreferencesUtil.getSharedPreferencesEditor(AppContext.getInstance())
								.putString("USER_SESSION", session)
								.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(userObj != null){
						String userID = userObj.optString("id");
						if(!TextUtils.isEmpty(userID)){
							// The database manager is initialised only for a non-empty id, and
							// before the session manager instance is fetched.
							PiPiDatabaseManager.init(userID);
							PiPiSessionManager.getInstance();
						}
						try {
							// If data.system was missing, session is null, and org.json's put with
							// a null value removes token instead of setting it; any JSONException
							// here is ignored.
							userObj.put("token", session);
						} catch (JSONException e) {
						}
						user = PiPiUser.parse(userObj);
					}
					
					// This runs for every successful result, so a success without a parsable user
					// sets the current user to null.
					PiPiCurrentUserManager.getInstance().setUser(user);
				}
				if(callback != null){
					// Also called for failed results, with user still null.
					callback.callback(result, user);
				}
			}
		});
	}
	
	/**
	 * Posts with no parameters, and the empty callback discards whatever the server returns.
	 */
	public PiPiHttpTask loginFeedback(){
		String url = getBase() + PATH_LOGIN_FEEDBACK;
		return super.postURL(url, null, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object,
					PiPiResult result) {
			}
		});
	}
	
	public PiPiHttpTask loginByWeChat(Map<String, String> map, final PiPiLoginCallback callback){
		String url = getBase() + PATH_WECHAT;
		JSONObject object = new JSONObject();
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// from names the login source, and the WeChat profile fields go as one nested JSON object
		// under info.
		parameters.put("from", "wechat");
		try {
			// A key missing from map gives null, and org.json's put with null leaves that field
			// out of info.
			object.put("openid", map.get("openid"));
			object.put("unionid", map.get("unionid"));
			object.put("language", map.get("language"));
			object.put("nickname", map.get("nickname"));
			object.put("headimgurl", map.get("headimgurl"));
			object.put("sex", map.get("sex"));
			object.put("country", map.get("country"));
			object.put("province", map.get("province"));
			object.put("city", map.get("city"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parameters.put("info", object);
		return super.postURL(url, parameters, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				// The parsing below matches requestLogin's callback step for step, so a change to
				// one must be made in both.
				PiPiUser tmpUser = null;
				if(result.isSucceeded()){
					JSONObject tmpObj = null;
					JSONObject userObj = null;
					JSONObject systemObj = null;
					String session = null;
					try {
						if(object != null){
							tmpObj = object.getJSONObject("data");
						}
						if(tmpObj != null){
							userObj = tmpObj.getJSONObject("user");
							systemObj = tmpObj.getJSONObject("system");
						}
						if(systemObj != null){
							session = systemObj.optString("session");
							//存储sharedpreferences
							SharedPreferencesUtil.getSharedPreferencesEditor(AppContext.getInstance())
									.putString("USER_SESSION", session)
									.commit();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(userObj != null){
						String userID = userObj.optString("id");
						if(!TextUtils.isEmpty(userID)){
							PiPiDatabaseManager.init(userID);
							PiPiSessionManager.getInstance();
						}
						try {
							userObj.put("token", session);
						} catch (JSONException e) {
						}
						tmpUser = PiPiUser.parse(userObj);
					}
					
					PiPiCurrentUserManager.getInstance().setUser(tmpUser);
				}
				
				// 成功或登陆失败，都通知
				if(callback != null){
					callback.callback(result, tmpUser);
				}
			}
		});
	}
	

	/**
	 * Receives the request result and the parsed user, which is null whenever the login failed or
	 * no user object was read.
	 */
	public interface PiPiLoginCallback{
		public void callback(PiPiResult result, PiPiUser loginUser);
	}
}
