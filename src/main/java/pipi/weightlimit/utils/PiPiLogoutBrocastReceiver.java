/*
 * Broadcast receiver that handles the "logout" action. It pulls a serialized message extra and
 * hands it to the logout callback held in a static field of BaseActivity.
 */
package pipi.weightlimit.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.data.PiPiMessage;

public class PiPiLogoutBrocastReceiver extends BroadcastReceiver {
    public PiPiLogoutBrocastReceiver() {
    }

    /**
     * The callback is read once, when the receiver is constructed, so reassigning
     * BaseActivity.mLogoutCallback afterwards does not affect an existing receiver.
     */
    private LogoutCallback mLogoutCallback = BaseActivity.mLogoutCallback;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("logout")) {
            PiPiMessage message = (PiPiMessage) intent.getSerializableExtra("message");
            // Nothing happens when the extra is missing or no callback was set.
            if (message != null && mLogoutCallback != null) {
                mLogoutCallback.logout(message);
            }
        }
    }

    public interface LogoutCallback {
        void logout(PiPiMessage message);
    }

}
