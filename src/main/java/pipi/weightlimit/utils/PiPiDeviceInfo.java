/*
 * Reads device and app facts through AppContext: a client id kept for each install, the version
 * name, a User-Agent built from package, version, OS release and model, and screen width and
 * height as strings.
 */
package pipi.weightlimit.utils;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

import pipi.weightlimit.AppContext;

/**
 * 设备和应用信息: 客户端 id(每次安装一个, 也是 MQTT 的 client id), 版本号, User-Agent, 屏幕尺寸.
 */
public class PiPiDeviceInfo {

    private static final String CLIENT_ID = "CLIENT_ID";

    /**
     * MQTT 3.1 的 client id 最长 23 个字符
     */
    private static final int CLIENT_ID_LENGTH = 20;

    /**
     * Holds the id in memory after the first lookup; the synchronized getter guards it.
     */
    private static String mClientID;

    /**
     * 第一次调用时生成随机 id 并存进 SharedPreferences, 以后一直用这个
     */
    public static synchronized String getClientID() {
        if (TextUtils.isEmpty(mClientID)) {
            SharedPreferences preferences = SharedPreferencesUtil.getSharedPreferences(AppContext.getInstance());
            mClientID = preferences.getString(CLIENT_ID, "");
            if (TextUtils.isEmpty(mClientID)) {
                // A UUID without dashes has 32 hex characters; the first 20 stay under the
                // 23-character MQTT limit.
                mClientID = UUID.randomUUID().toString().replace("-", "").substring(0, CLIENT_ID_LENGTH);
                // commit writes synchronously, so the id is stored before it is returned and later
                // reads, even after a restart, get the same value.
                preferences.edit().putString(CLIENT_ID, mClientID).commit();
            }
        }
        return mClientID;
    }

    /**
     * 版本名称, 取不到时返回 ""
     */
    public static String getAppVersion() {
        AppContext context = AppContext.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgent() {
        // The result has the form package/version (Linux; Android release; model); the version
        // part is empty when getAppVersion fails.
        return AppContext.getInstance().getPackageName() + "/" + getAppVersion()
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * 屏幕宽度(像素)
     */
    public static String getScreenWidth() {
        return String.valueOf(AppContext.getInstance().getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * 屏幕高度(像素)
     */
    public static String getScreenHeight() {
        return String.valueOf(AppContext.getInstance().getResources().getDisplayMetrics().heightPixels);
    }
}
