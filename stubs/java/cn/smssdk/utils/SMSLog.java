// Stand-in for the MobTech SMS SDK (not served by any registry): writes warnings to the Android log.
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {
    private static final String TAG = "SMSLog";
    private static SMSLog sInstance = new SMSLog();

    public static SMSLog getInstance() {
        return sInstance;
    }

    public void w(Throwable t) {
        Log.w(TAG, t);
    }
}
