/*
 * Broadcast receiver that handles the "out_logout" action. It passes the string message extra to
 * the callback taken from a static field of BaseActivity.
 */
package pipi.weightlimit.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pipi.weightlimit.activity.base.BaseActivity;

public class PiPiOutLogoutBrocastReceiver extends BroadcastReceiver {
    public PiPiOutLogoutBrocastReceiver() {
    }

    /**
     * Captured at construction, so later changes to BaseActivity.mLogoutOutCallback are not seen
     * by this instance.
     */
    private LogoutOutCallback mLogoutCallback = BaseActivity.mLogoutOutCallback;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("out_logout")) {
            String message = intent.getStringExtra("message");
            // Skipped when the extra is absent or no callback was registered.
            if (message != null && mLogoutCallback != null) {
                mLogoutCallback.logoutOut(message);
            }
        }
    }

    public interface LogoutOutCallback {
        void logoutOut(String string);
    }

}
