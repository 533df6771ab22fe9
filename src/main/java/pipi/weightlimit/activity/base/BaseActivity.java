/*
 * Common base for the app's activities, combining swipe-to-go-back, analytics page tracking,
 * network state checks, forced-logout dialogs and an idle disconnect of the chat connection.
 * Static fields hold the most recently created or resumed activity as the shared context and
 * logout callback target, and each activity clears them on destroy only if they still point to it.
 * onPause stamps a shared pause time and onResume clears it. A single background thread, started
 * by the first activity created, polls that stamp and disconnects the MQTT client once no activity
 * has resumed for over ten seconds.
 */
package pipi.weightlimit.activity.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pipi.weightlimit.PiPiApplication;
import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMQTTConnectManager;
import pipi.weightlimit.swipebacklayout.SwipeBackActivity;
import pipi.weightlimit.swipebacklayout.SwipeBackLayout;
import pipi.weightlimit.utils.PiPiLogoutBrocastReceiver;
import pipi.weightlimit.utils.PiPiNetWorkBrocastReceiver;
import pipi.weightlimit.utils.PiPiOutLogoutBrocastReceiver;

/**
 * 所有Activity的父类
 *
 */
public class BaseActivity extends SwipeBackActivity implements
        PiPiNetWorkBrocastReceiver.NetStateCallback, PiPiLogoutBrocastReceiver.LogoutCallback, PiPiOutLogoutBrocastReceiver.LogoutOutCallback {

    private SwipeBackLayout mSwipeBackLayout;
    /**
     * Shared by all activities so only one polling thread is started while this field is set.
     */
    private static BackGroundChecker checker = null;

    public static Context mContext;
    public static PiPiLogoutBrocastReceiver.LogoutCallback mLogoutCallback;
    public static PiPiOutLogoutBrocastReceiver.LogoutOutCallback mLogoutOutCallback;

    private int mNetState;

    /**
     * Wall-clock time of the most recent pause, or 0 after any activity resumes; read by the
     * background checker.
     */
    private static long mOnPauseTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("BaseActivity className = " + getLocalClassName());
        if (null == checker) {
            checker = new BackGroundChecker();
            checker.start();
        }
        // Swipe-back is enabled for every activity except these five, compared by their class
        // names relative to the app package.
        if (!getLocalClassName().equals("activity.MainActivity") &&
                !getLocalClassName().equals("activity.ImagePagerActivity") &&
                 !getLocalClassName().equals("activity.LoginActivity") &&
                 !getLocalClassName().equals("activity.RegisterActivity") &&
                 !getLocalClassName().equals("activity.SpaceImageDetailActivity")) {

            mSwipeBackLayout = getSwipeBackLayout();
            mSwipeBackLayout.setEnableGesture(true);
            // 左边缘滑动返回
            mSwipeBackLayout.setEdgeTrackingEnabled(1);
        }
        PiPiApplication.init(getApplication());
        pipi.weightlimit.model.managers.PiPiActivityManager.getInstance().addActivity(this);
        mContext = this;

        // Published statically so code outside this class can reach the newest activity for logout
        // handling.
        mLogoutCallback = this;
        mLogoutOutCallback = this;
        inspectNet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reassigned on resume so that returning to an older activity makes it the target again
        // after a newer one had changed these fields.
        mContext = this;
        mLogoutCallback = this;
        mLogoutOutCallback = this;
        System.out.println("BaseActivity class name = " + getName());
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(this);

        System.out.println("PiPiFit onResume mOnPauseTime = " + mOnPauseTime);
        // A reconnect check runs only for a logged-in user whose chat is not connected, for
        // example after the idle checker dropped the connection.
        if (PiPiCurrentUserManager.getInstance().isLogin() && !PiPiChatMessageManager.getInstance().isConnected()) {
               PiPiMQTTConnectManager.getInstance(this).checkConection();
        }

        // Clearing the stamp tells the checker the app is in the foreground, so a pause followed
        // by a resume within ten seconds never disconnects.
        mOnPauseTime = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOnPauseTime = System.currentTimeMillis();
        System.out.println("BaseActivity class name = " + getName());
        // Page end uses this class's own runtime name, while page start uses the top task activity
        // returned by getName.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);

    }

    /**
     * Returns the class name of the top activity in the most recently active task, which requires
     * the task list to hold at least one entry.
     */
    private String getName(){
        ActivityManager mActivityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks =  mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo cinfo = tasks.get(0);
        ComponentName component = cinfo.topActivity;
        System.out.println("BaseActivity class name = " + component.getClassName());

        return component.getClassName();
    }


    @Override
    public void scrollToFinishActivity() {
        super.scrollToFinishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        pipi.weightlimit.model.managers.PiPiActivityManager.getInstance().finishActivity(this);
        // Clear the shared references only if no newer activity has already replaced them, so
        // destroying an old activity leaves the current one in place.
        if (mContext == this) {
            mContext = null;
        }
        if (mLogoutCallback == this) {
            mLogoutCallback = null;
        }
        if (mLogoutOutCallback == this) {
            mLogoutOutCallback = null;
        }
    }

    @Override
    public void onNetChange(int netState) {

        // Stores the broadcast state so that later isNetConnect calls reflect it.
        mNetState = netState;
        isNetConnect();
    }

    /**
     * 检查网络是否连接
     * @return
     */
    public boolean inspectNet() {
        mNetState = PiPiNetWorkBrocastReceiver.getNetWorkState(this);
        return isNetConnect();
    }

    /**
     * 判断是否有网络连接(状态 1 或 0 表示已连接)
     * @return
     */
    public boolean isNetConnect() {
        // States 1 and 0 both count as connected, and -1 or any other value counts as
        // disconnected.
        if (mNetState == 1) {
            return true;
        }else if (mNetState == 0) {
            return true;
        }else if (mNetState == -1) {
            return false;
        }

        return false;
    }

    @Override
    public void logout(PiPiMessage message) {

        // The dialog text comes from the logout payload nested inside the message.
        showLogoutDialog(message.getmLogout().getmMessage());
    }

    public void showLogoutDialog(String message) {
        // Built on the shared context, so it appears over the most recently created or resumed
        // activity, which may not be this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提醒");
        builder.setMessage(message);
        // Not cancelable, so the user can leave only through the confirm button, and that button
        // always logs the user out.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PiPiCurrentUserManager.getInstance().logout(mContext);
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                intent.putExtra("logout", true);
                BaseActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Sets the window type to a toast-type system window instead of the default application
        // window.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        alertDialog.show();
    }

    @Override
    public void logoutOut(String message) {
        showLogoutDialog(message);
    }

    /**
     * Polls about every three seconds and disconnects the chat client if the pause stamp is set
     * and older than ten seconds. Example: an activity pauses at T and nothing resumes. A wake at
     * T+9s does nothing, while a wake at T+12s sees 12000 ms > 10000 ms and disconnects.
     */
    private static class BackGroundChecker implements Runnable
    {
        private Object signal = new Object();

        @Override
        public void run() {

            while (true) {

                synchronized (signal) {
                    try {
                        // A timed wait used as a sleep: nothing notifies this private monitor, so
                        // each pass lasts about three seconds, and any interruption is ignored.
                        signal.wait(3000);
                    } catch (Exception ex) {

                    }
                }
                System.out.println("TCPNetworkModule check due");
                if (mOnPauseTime > 0) {
                    if (System.currentTimeMillis() - mOnPauseTime > 10*1000) {

                        if (PPEMQTTManager.getInstance().isConnected()) {
                            System.out.println("TCPNetworkModule do disconnect");
                            // Disconnecting nulls the manager's client, so later sends are queued
                            // until the next connect.
                            PPEMQTTManager.getInstance().disConnect();
                        }
                    }
                }

            }
        }

        public void start() {
            // Each call starts a new thread; onCreate calls this only while no checker exists.
            Thread t = new Thread(this);
            t.start();
        }
    }
}
