/*
 * Keeps the app's flags and small string values in one private SharedPreferences file. Methods
 * that take a Context work with whatever Context is passed in. The no-argument methods use the
 * static context set by init(); until init() has run, their saves do nothing and their reads
 * return "". Every save writes with commit(), and the string savers that check their input skip
 * null or empty values.
 */
package pipi.weightlimit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtil {
	/**
	 * Every accessor opens this one file in MODE_PRIVATE, so all the key constants below share a
	 * single namespace.
	 */
	public static final String STORE_NAME = "PiPi_DATA";
    public static final String FIRST_START = "first_start";
    public static final String FIRST_EVALUATION = "first_evaluation";
    public static final String LOGIN_INFO="login_info";
    public static final String USER_SESSION="USER_SESSION";
	public static final String LOGIN_DATA="LOGIN_DATA";
	public static final String LOGIN_USER_ID="LOGIN_USER_ID";
	public static final String MAX_MESSAGE_ID="MAX_MESSAGE_ID";
	public static final String THIS_TIME="this_time";
	public static final String SAVE_WEIGHT="save_weight";
	public static final String SAVE_BODY_FAT="save_body_fat";
	public static final String SAVE_USER_NAME="save_name";
	public static final String SAVE_USER_MOBILE="save_mobile";
	public static final String ORDER_ID="order_id";
	/**
	 * Only init() sets this. While it is null, the Context-free save methods write nothing and the
	 * Context-free getters return "".
	 */
	private static Context context = null;

	public static void init(Context c) {
		context = c;
	}
	/**
	 * Looks the store up by name on each call. This class caches no instance of it.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
	}
	public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
		return getSharedPreferences(context).edit();
	}
	/**
	 * 保存第一次启动信息
	 * @param context
	 * @param isFrist
	 */
	public static void saveStartState(Context context, boolean isFrist) {
		// commit() writes synchronously on the calling thread, and its boolean result is ignored
		// here and in every other save method.
		SharedPreferences.Editor edit = getSharedPreferencesEditor(context);
		edit.putBoolean(FIRST_START, isFrist);
		edit.commit();

	}
	/**
	 * 获取第一次启动信息
	 * @param context
	 * @return
	 */
	public static boolean getStartState(Context context) {
		// Returns false when the key has never been written, as well as when false was stored.
		return getSharedPreferences(context).getBoolean(FIRST_START, false);
	}
	/**
	 * 保存第一次评估信息
	 * @param context
	 * @param isFrist
	 */
	public static void saveEvaluationState(Context context, boolean isFrist) {
		SharedPreferences.Editor edit = getSharedPreferencesEditor(context);
		edit.putBoolean(FIRST_EVALUATION, isFrist);
		edit.commit();

	}
	/**
	 * 获取第一次评估信息
	 * @param context
	 * @return
	 */
	public static boolean getEvaluationState(Context context) {
		return getSharedPreferences(context).getBoolean(FIRST_EVALUATION, false);
	}
	/**
	 * 保存登陆用户信息
	 * @param context
	 * @param info
	 */
	public static void saveLoginInfo(Context context,String info){
		SharedPreferences.Editor editor=getSharedPreferencesEditor(context);
		editor.putString(LOGIN_INFO, info);
		editor.commit();
	}
	/**
	 * 获取登陆用户信息
	 * @param context
	 * @return
	 */
	public static String getLoginInfo(Context context){
		// A stored empty string and a missing key both come back as "".
		return getSharedPreferences(context).getString(LOGIN_INFO, "");
	}
	//删除登录用户信息
	public static void deleteLoginInfo(Context context){
		// After the key is removed, getLoginInfo returns "" again.
		getSharedPreferencesEditor(context).remove(LOGIN_INFO).commit();
	}

	public static void saveMaxMessageID(String messageID){
		// A null or empty ID is dropped without writing, so the previous value stays. Nothing is
		// written before init().
		if(TextUtils.isEmpty(messageID) || null == context) return;
		SharedPreferences.Editor edit = getSharedPreferencesEditor(context);
		edit.putString(SharedPreferencesUtil.MAX_MESSAGE_ID, messageID);
		edit.commit();
	}

	public static String getMaxMessageID(){
		if(null == context) return "";
		return getSharedPreferences(context).getString(MAX_MESSAGE_ID, "");
	}

	public static void saveOrderID(String orderID){
		// The same guards as saveMaxMessageID, split into two checks.
		if(TextUtils.isEmpty(orderID)) return;
		if(null == context) return;
		SharedPreferences.Editor edit = getSharedPreferencesEditor(context);
		edit.putString(SharedPreferencesUtil.ORDER_ID, orderID);
		edit.commit();
	}
	public static String getOrderID(){
		if(null == context) return "";
		return getSharedPreferences(context).getString(ORDER_ID, "");
	}

	public static void saveThisTime(Context context,boolean thisTime){
		SharedPreferences.Editor editor=getSharedPreferencesEditor(context);
		editor.putBoolean(THIS_TIME,thisTime);
		editor.commit();
	}
	public static boolean getThisTime(Context context){
		return getSharedPreferences(context).getBoolean(THIS_TIME,false);
	}

	public static void saveWeight(String weight){
		// The weight is stored as the caller's raw string, with no parsing or range check.
		if(TextUtils.isEmpty(weight)||null==context)return;
		SharedPreferences.Editor editor=getSharedPreferencesEditor(context);
		editor.putString(SAVE_WEIGHT,weight);
		editor.commit();
	}

	public static String getWeight(){
		// Returns "" both before init() and when nothing has been saved.
		if(null != context)return getSharedPreferences(context).getString(SAVE_WEIGHT, "");
		return "";
	}

	/**
	 * The parameter is named weight, but the value is stored under the body-fat key.
	 */
	public static void saveBodyFat(String weight){
		if(TextUtils.isEmpty(weight)||null==context)return;
		SharedPreferences.Editor editor=getSharedPreferencesEditor(context);
		editor.putString(SAVE_BODY_FAT,weight);
		editor.commit();
	}

	public static String getBodyFat(){
		if(null != context)return getSharedPreferences(context).getString(SAVE_BODY_FAT, "");
		return "";
	}
	public static void saveUserName(String name){
		if(TextUtils.isEmpty(name)||null==context)return;
		SharedPreferences.Editor editor=getSharedPreferencesEditor(context);
		editor.putString(SAVE_USER_NAME,name);
		editor.commit();
	}
	public static String getUserName(){
		if(null != context)return getSharedPreferences(context).getString(SAVE_USER_NAME, "");
		return "";
	}

	/**
	 * The parameter is named name, but the value is stored under the mobile key.
	 */
	public static void saveUserMobile(String name){
		if(TextUtils.isEmpty(name)||null==context)return;
		SharedPreferences.Editor editor=getSharedPreferencesEditor(context);
		editor.putString(SAVE_USER_MOBILE,name);
		editor.commit();
	}
	public static String getUserMobile(){
		if(null != context)return getSharedPreferences(context).getString(SAVE_USER_MOBILE, "");
		return "";
	}
}
