/*
 * Registers a mobile account and, on success, saves the returned session and makes the new user
 * current. requestRegister posts the mobile number, country code, cycode and password, together
 * with the caller's session, to a path under getBase(). The reply's data.user sets up the per-user
 * database and session manager and is parsed into a PiPiUser, and data.system.session is saved in
 * SharedPreferences under USER_SESSION.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.SharedPreferencesUtil;

public class PiPiRegisterManager extends PiPiManager {
	
	private static PiPiRegisterManager instance = null;
	private static Object lock = new Object();
	
	private static final String PATH = "account/register";
		
	public static PiPiRegisterManager getInstance() {
		
		synchronized (lock) {
			if(instance == null){
				instance = new PiPiRegisterManager();
			}
		}
		return instance;
	}
	
	public PiPiHttpTask requestRegister(String session, String mobile, String countryCode, 
			String cycode, String passwd, final PiPiRegisterCallback callback) {
		
		// The path is relative and is appended to getBase() from the base manager.
		String URL = getBase() + PATH;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("countryCode", countryCode);
		params.put("cycode", cycode);
		params.put("passwd", passwd);
		
		return super.postURL(URL, session, params, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data,
					PiPiResult result) {
				
				PiPiUser user = null;
				
				if(result.isSucceeded()){
					
					JSONObject dataObj = null;
					JSONObject userObj = null;
					JSONObject systemObj =null;
					String session = null;
					try {
						if (data != null) {
							// getJSONObject throws when data or user is missing. That exception is
							// caught, so a missing user leaves user null while the result still
							// reports success.
							dataObj = data.getJSONObject("data");
						}
						if (dataObj != null) {
							userObj = dataObj.getJSONObject("user");
							// system is optional and is read with optJSONObject, so its absence
							// does not affect parsing of the user.
							systemObj = dataObj.optJSONObject("system");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (userObj != null) {
						String userID = userObj.optString("id");
						if (!TextUtils.isEmpty(userID)) {
							PiPiDatabaseManager.init(userID);
							PiPiSessionManager.getInstance();
						}
						user = PiPiUser.parse(userObj);
					}

					if (systemObj != null) {
						session = systemObj.optString("session");
						// 服务器返回的session保存在SharedPreferences中
						SharedPreferencesUtil
								.getSharedPreferencesEditor(AppContext
										.getInstance())
								.putString("USER_SESSION", session).commit();
					}
					// The user is parsed again once the session is known, so its token field
					// carries the saved session; PiPiDatabaseManager.init gets the user ID before
					// this parse.
					if (userObj != null) {

						String userID = userObj.optString("id");
						// 获取User后，根据UserID 初始化数据库和Session
						if (!TextUtils.isEmpty(userID)) {
							PiPiDatabaseManager.init(userID);
							PiPiSessionManager.getInstance();
						}
						try {
							// If system was absent, session is null here, and org.json's put with
							// a null value removes token from userObj.
							userObj.put("token", session);
						} catch (JSONException e) {

						}
						user = PiPiUser.parse(userObj);
					}

					// setUser runs on every success, even with a null user when the reply
					// contained none.
					PiPiCurrentUserManager.getInstance().setUser(user);
				}
				
				// The callback fires on both success and failure, with user null unless data.user
				// was present.
				if (callback != null) {
					callback.callback(result, user);
				}
			}
		});
	}
	
	public interface PiPiRegisterCallback {

		public void callback(PiPiResult result, PiPiUser user);
	}
	
}
