/*
 * Holds the logged-in user in memory and mirrors it to shared preferences under LOGIN_DATA (the
 * user's private JSON) and LOGIN_USER_ID. The stored user is loaded when the instance is first
 * created with a context, reloaded lazily by getUser, and written back by setUser. logout wipes
 * the stored keys and then tears down chat, database, session and activity state through the other
 * managers.
 */
package pipi.weightlimit.model.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import org.json.JSONObject;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.SharedPreferencesUtil;

public class PiPiCurrentUserManager extends PiPiManager {

    private PiPiUser mUser;
    private String mUserID;
    private Context mContext;
    
    private static PiPiCurrentUserManager instance = null;
    private static Object lock = new Object();
   
    private PiPiCurrentUserManager(){
        
    }
    
    /**
     * The context and stored user are only set when this call creates the instance. If the
     * no-argument getInstance ran first, the context passed here is not kept.
     */
    public static PiPiCurrentUserManager getInstance(Context context){
        synchronized (lock) {
            if(instance == null){
                instance = new PiPiCurrentUserManager();
                instance.mContext = context;
                instance.mUser = instance.getLoginInfo(context);
            }
        }
        
        return instance;
    }

    /**
     * Creates the instance without a context and without loading any stored user, so isLogin stays
     * false until setUser is called or getUser finds stored data.
     */
    public static PiPiCurrentUserManager getInstance(){
        synchronized (lock) {
            if(instance == null){
                instance = new PiPiCurrentUserManager();
            }
        }

        return instance;
    }

    /**
     * 直接从本地获取用户ID
     * @return  用户ID
     */
    public static String getUserID(Context context){
        // Reads the stored id directly, independent of the in-memory user. Returns an empty string
        // for a null context or when no id is stored.
        if(context == null)
            return "";

        return SharedPreferencesUtil.getSharedPreferences(context).getString("LOGIN_USER_ID","");
    }
    
    /**
     * While mUser is null, every call retries loading from preferences, so a user saved by another
     * path becomes visible. It still returns null while nothing is stored.
     */
    public PiPiUser getUser(){
        if (mUser == null){
            mUser = getLoginInfo(mContext);

            if (mUser != null){
            }
        }
        
        return mUser;
    }
    
    /**
     * Passing null clears the in-memory user but keeps mUserID and does not remove the stored
     * LOGIN_DATA; clearLoginUser does that.
     */
    public void setUser(PiPiUser user){
        mUser = user;
        if (mUser != null){
            mUserID = mUser.getID();
        }
        saveLoginInfo(mContext);
    }
    
    public boolean isMe(String uid){
        if(mUser != null){
            System.out.println("user id = " + mUser.getID());
            if(!TextUtils.isEmpty(uid)){
                return uid.equals(mUser.getID());
            }
        }
        
        return false;
    }
    
    public boolean isCoach(){
        if(mUser == null){
            return false;
        }else{
            return mUser.ismIsCoach();
        }
    }
    
    /**
     * Uses the application context rather than mContext. Only LOGIN_DATA is removed; LOGIN_USER_ID
     * remains.
     */
    public void clearLoginUser(){
        mUser = null;
        deleteLoginInfo(AppContext.getInstance());
    }
    
    public boolean isLogin(){
        return (mUser != null);
    }
    /**
     * 清除用户
     * */
    private void deleteLoginInfo(Context context){
        Editor editor = SharedPreferencesUtil.getSharedPreferencesEditor(context);
        editor.remove("LOGIN_DATA").commit();
    }

    private PiPiUser getLoginInfo(Context context){
        SharedPreferences pref = SharedPreferencesUtil.getSharedPreferences(context);
        String loginDataStr = pref.getString("LOGIN_DATA", "");
        System.out.println("-----------PiPiCurrentUserManager jsonData = "+loginDataStr.toString());
        PiPiUser user = null;
        // An empty string or a parse failure yields a null user. The exception is printed and not
        // rethrown.
        if(!TextUtils.isEmpty(loginDataStr)){
            try{
                JSONObject loginDataJson = new JSONObject(loginDataStr);
                user = PiPiUser.parse(loginDataJson);
                System.out.println("-----------PiPiCurrentUserManager jsonData = "+String.valueOf(user));

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Side effect: mUserID is refreshed from preferences on every load, even when no user data
        // was stored.
        mUserID = SharedPreferencesUtil.getSharedPreferences(context).getString("LOGIN_USER_ID","");
        return user;
    }
    
    private void saveLoginInfo(Context context){
        Editor editor = null;
        if (mUser != null) {
        	if ( context != null) {
        		editor = SharedPreferencesUtil.getSharedPreferencesEditor(context);
                editor.putString("LOGIN_DATA", mUser.toPrivateJsonString()).commit();
        	}
        }
        
        if(!TextUtils.isEmpty(mUserID)){
            if(context != null){
                editor = SharedPreferencesUtil.getSharedPreferencesEditor(context);
                editor.putString("LOGIN_USER_ID", mUserID).commit();
            }
        }
    }


    public void logout(Context context){

        if(context != null){

            // The server logout request is issued before the stored id, user data and session
            // below are cleared.
            PiPiUserManager.getInstance().requestLogout();
            PiPiChatMessageManager.getInstance().resetOfflineMsgState();
            SharedPreferencesUtil.saveThisTime(context, false);

            //删除与上称相关的数据
            SharedPreferencesUtil.saveWeight("");
            SharedPreferencesUtil.saveBodyFat("");

            //删除用户ID
            Editor editor = SharedPreferencesUtil.getSharedPreferencesEditor(context);
            editor.putString("LOGIN_USER_ID", "").commit();

            //删除用户数据
            editor = SharedPreferencesUtil.getSharedPreferencesEditor(context);
            editor.putString("LOGIN_DATA","").commit();

            //删除session信息
            editor = SharedPreferencesUtil.getSharedPreferencesEditor(context);
            editor.putString("USER_SESSION","").commit();

            //删除当前内存中的用户数据
            clearLoginUser();
            PPEMQTTManager.getInstance().reserUser();
            PPEMQTTManager.getInstance().disConnect();

            PiPiDatabaseManager.getInstance().close();
            
            PiPiSessionManager.getInstance().clearSessions();

            PiPiActivityManager.getInstance().finishAllActivity();
        }
    }
}
