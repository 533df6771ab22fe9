/*
 * On each connectivity broadcast, reads the active network and passes -1, 0 or 1 to the activity
 * held in BaseActivity.mContext if it implements NetStateCallback. getNetWorkState can also be
 * called directly.
 */
package pipi.weightlimit.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pipi.weightlimit.activity.base.BaseActivity;

/**
 * 网络状态变化: -1 无网络, 0 移动网络, 1 WIFI
 */
public class PiPiNetWorkBrocastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BaseActivity.mContext instanceof NetStateCallback) {
            ((NetStateCallback) BaseActivity.mContext).onNetChange(getNetWorkState(context));
        }
    }

    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as -1; any connected type other than
        // WIFI, such as mobile, counts as 0.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    public interface NetStateCallback {
        void onNetChange(int netState);
    }
}
