/*
 * Starts the application: it keeps the application context, builds a TLS socket factory from a
 * bundled keystore, loads the saved user and records the screen width in static fields. It then
 * asks the server for the latest app version without waiting for the answer. A version above 1
 * sets the shared flag that makes each later-created BaseActivity show an update dialog; any other
 * answer reports this device's version to the server once. The preference "oldVersion" set to 1
 * marks that the report or a download has happened. Network and parsing failures end in empty
 * handlers.
 */
package pipi.weightlimit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONObject;

import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

import zhangphil.iosdialog.widget.AlertDialog;

public class WeightlimitApp extends Application {
	/**
	 * Shared Gson instance; serializeNulls makes it write null fields when serializing.
	 */
	public static Gson gson;
	/**
	 * Default display width in pixels, read once at startup.
	 */
	public static int screenWidth;
	/**
	 * Application context, assigned first in onCreate so getScreenWidth and the HTTP callbacks can
	 * use it.
	 */
	public static Context mContext = null;
	/**
	 * TLS socket factory that trusts the bundled keystore; stays null until newSslSocketFactory
	 * succeeds.
	 */
	public static SSLSocketFactory sslf;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext=this;
		// Built before the version request below is issued; a failure here throws and stops
		// startup.
		newSslSocketFactory(this);
		User.initUser(mContext);
		gson = new GsonBuilder().serializeNulls().create();
		// Must run after mContext is set, because getScreenWidth reads it.
		screenWidth=getScreenWidth();
		
		//获取最新版本Android版本号
		getLatestVersion();
	}

	private int getScreenWidth(){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Display.getWidth is deprecated but still gives the width in pixels; a rotation after
		// startup is not reflected in screenWidth.
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}
	
	/*显示更新对话框*/
	public static void showUpdateDialog(final Context mContext){
		// The flag is set asynchronously by getLatestVersion, so activities created before the
		// version response arrives show nothing; once either button clears it, no later activity
		// in this process prompts again.
		if(CommonUtil.shouldShowUpdateDialog){
			AlertDialog dialog = new AlertDialog(mContext);
			dialog = dialog.builderSystemAlert();
			dialog.setTitle(mContext.getResources().getString(R.string.version_update_title));
			dialog.setMsg(mContext.getResources().getString(R.string.version_update_msg));
			dialog.setPositiveButton(mContext.getResources().getString(R.string.version_update_ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Accepting also stores oldVersion=1, which makes getLatestVersion
							// skip the device version report on later launches.
							CommonUtil.shouldShowUpdateDialog=false;
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("oldVersion",0);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("oldVersion", 1);
							editor.commit();
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							// NEW_TASK lets the view start even when the given Context is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri url = Uri.parse("http://update.app.example/andriod/app.apk");
							intent.setData(url);
							mContext.startActivity(intent);
						}

					});
			dialog.setNegativeButton(mContext.getResources().getString(R.string.version_update_no),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Declining only clears the in-memory flag, so the prompt returns on
							// the next start if the server still reports a newer version.
							CommonUtil.shouldShowUpdateDialog=false;
						}

					});
			dialog.show();
		}
	}
	
	/**获取最新Android版本号*/
	private void getLatestVersion(){
		RequestParams mRequestParams = new RequestParams();
		// The response's own code field, not only the HTTP status, decides which branch runs.
		mRequestParams.add("ostype", "1");
		HttpUtil.get("/appversion", mRequestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject responseBody) {
				if (statusCode == 200) {
					try {
						int code = responseBody.getInt("code");
						switch (code) {
						case 200:// 获取数据成功
							int appversion = responseBody.getInt("appversion");
							// The installed version is treated as 1: appversion 2 schedules the
							// prompt, while 1 or 0 falls to the report branch.
							if(1<appversion){
								CommonUtil.shouldShowUpdateDialog=true;
							}else{
								SharedPreferences sharedPreferences = getSharedPreferences("oldVersion",0);
								int sharedVersion = sharedPreferences.getInt("oldVersion", 0);
								// On a first launch the preference reads the default 0, so the
								// report is sent; once it holds 1 the report is skipped.
								if(sharedVersion!=1){
									updateVersion();
								}
							}
							break;
						case 420:
							// Code 420 shows the token error dialog with the server's error_msg.
							DialogUtil.showTokenErrorDialog(mContext,responseBody.getString("error_msg"));
							break;
						}
					} catch (Exception e) {
						// Parse errors are routed to the JSON onFailure, which does nothing, so
						// the version check fails silently.
						onFailure(statusCode, headers, null,responseBody);
					}
				}else {
					onFailure(statusCode, headers, null,responseBody);
				}
			}

			// Both failure overloads are empty: there is no retry and no message to the user.
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable throwable) {
			}

		});
	}
	
	/**更新服务器上版本号*/
	private void updateVersion(){
		// The device identifier is sent together with the fixed version 1 to /equipversion.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.add("imei", imei);
		mRequestParams.add("appversion", "1");
		HttpUtil.post("/equipversion", mRequestParams,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject responseBody) {
				if (statusCode == 200) {
					try {
						int code = responseBody.getInt("code");
						switch (code) {
						case 200:// 修改版本号成功
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("oldVersion",0);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							// Recorded only after the server confirms with code 200, so a report
							// that failed is sent again on the next launch.
							editor.putInt("oldVersion", 1);
							editor.commit();
							break;
						case 420:
							DialogUtil.showTokenErrorDialog(mContext,responseBody.getString("error_msg"));
							break;
						}
					} catch (Exception e) {
						// Exceptions go to the empty failure handler and leave the preference
						// unset.
						onFailure(statusCode, headers, null,responseBody);
					}
				}else {
					onFailure(statusCode, headers, null,responseBody);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable throwable) {
			}

		});
	}
	/**加载BKS证书库并设置主机名校验，注意BKS文件需要在app-src-main-res-raw文件夹下*/
	@SuppressWarnings("deprecation")
	private void newSslSocketFactory(Context context) {
		try {
			// The stream is closed in finally even when load throws.
			KeyStore trusted = KeyStore.getInstance("BKS");
			InputStream in = context.getResources().openRawResource(R.raw.server);
			try {
				trusted.load(in,"weightlimit".toCharArray());
			} finally {
				in.close();
			}
			// Apache's browser-compatible rules let a wildcard certificate name also match deeper
			// subdomains.
			HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SSLSocketFactory sf = new SSLSocketFactory(trusted);
			sf.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			// Assigned only after the host name verifier is set.
			sslf= sf;
		} catch (Exception e) {
			// Any keystore or TLS error becomes an AssertionError, which ends the process at
			// startup because this runs from onCreate.
			throw new AssertionError(e);
		}
	}
}
