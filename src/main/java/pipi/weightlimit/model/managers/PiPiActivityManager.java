/*
 * Keeps a process-wide list of registered activities so they can be finished one at a time, by
 * class, or all at once. Finishing removes the activity from the list first and calls finish only
 * if it is not already finishing.
 */
package pipi.weightlimit.model.managers;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 记录打开的 Activity, 以便按对象、按类或全部关闭
 */
public class PiPiActivityManager {

    private static PiPiActivityManager instance = null;
    private static Object lock = new Object();

    private final ArrayList<Activity> mActivities = new ArrayList<Activity>();

    public static PiPiActivityManager getInstance() {
        // The lock only guards creation of the single instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiActivityManager();
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Activities that were never added are neither removed nor finished.
        if (activity != null && mActivities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy, because finishActivity removes entries from mActivities during the
        // loop.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            // Exact class match: instances of subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            finishActivity(activity);
        }
    }
}
