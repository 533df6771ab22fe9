/*
 * Lazily created singleton with helpers that open the group member list for a result, by group ID
 * or class ID, and that open the login screen. Each helper does nothing when the activity is null,
 * and the list helpers also do nothing when the ID is null or empty.
 */
package pipi.weightlimit.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import pipi.weightlimit.activity.GroupUserListActivity;
import pipi.weightlimit.activity.LoginActivity;

public class PiPiActivityManager {


    private static PiPiActivityManager instance = null;
    private static Object lock = new Object();

    public static PiPiActivityManager getInstance() {

        // Creation happens under the lock so that concurrent first calls still share one instance.
        synchronized (lock) {
            if (instance == null)
                instance = new PiPiActivityManager();
        }
        return instance;
    }

    public void showGroupMemberListActivity(Activity activity, String groupID, int requestCode) {

        if (activity != null && !TextUtils.isEmpty(groupID)) {

            Intent intent = new Intent(activity, GroupUserListActivity.class);
            intent.putExtra("group_id", groupID);
            activity.startActivityForResult(intent, requestCode);
        }
    }


    public void showClassMemberListActivity(Activity activity, String classID, int requestCode) {

        if (activity != null && !TextUtils.isEmpty(classID)) {

            Intent intent = new Intent(activity, GroupUserListActivity.class);
            intent.putExtra("class_id", classID);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void showLogin(Activity activity) {

        if (activity != null) {

            Intent intent = new Intent(activity, LoginActivity.class);
            // The static flag is set before the login screen is started, so it is already set when
            // that screen is created.
            LoginActivity.isLogout = true;
            activity.startActivity(intent);
        }
    }
}
