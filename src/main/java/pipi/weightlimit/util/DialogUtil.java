/*
 * Static helpers that each build a new MessageDialog on the given Context, set its message, and
 * sometimes a title or positive-button listener, then display it. The methods come in pairs with
 * the same setup: the plain ones end with show() and the Fragment-suffixed ones end with
 * showDialog(). The token-error helper shows no dialog. It removes the stored user through
 * CommonUtil and restarts the app at the login screen.
 */
package pipi.weightlimit.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.view.MessageDialog;

/**
 * 通用的Dialog
 */
public class DialogUtil {

    /**
     * 显示网络错误
     */
    public static void showNoNetWorkDialog(Context mContext) {
        MessageDialog dialog = new MessageDialog(mContext);
        // The text is read from a string resource, so it follows the device's locale.
        dialog.setMessage(mContext.getResources().getString(R.string.message_check_network)).show();
    }

    /**
     * 显示服务器返回错误
     */
    public static void serverErrorDialogShow(Context mContext, String message) {
        MessageDialog dialog = new MessageDialog(mContext);
        dialog.setMessage(message).show();
    }

    public static void serverSuccessDialogShow(Context mContext, String messageTitle, String message) {
        MessageDialog dialog = new MessageDialog(mContext);
        // The title is set before the message. setMessage returns an object that show() can be
        // chained on.
        dialog.setMessageTitle(messageTitle);
        dialog.setMessage(message).show();
    }

    /**
     * 成功操作
     */
    public static void successsDialogShow(Context mContext, String message, View.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(mContext);
        // The listener is attached before the dialog is displayed, so it is in place when the
        // dialog appears.
        dialog.setPositiveClickListener(listener);
        dialog.setMessage(message).show();
    }

    /**
     * 显示网络错误
     */
    public static void showNoNetWorkDialogFragment(Context mContext) {
        MessageDialog dialog = new MessageDialog(mContext);
        dialog.setMessage(mContext.getResources().getString(R.string.message_check_network)).showDialog();
    }

    /**
     * 显示服务器返回错误
     */
    public static void serverErrorDialogShowFragment(Context mContext, String message) {
        MessageDialog dialog = new MessageDialog(mContext);
        dialog.setMessage(message).showDialog();
    }

    /**
     * 成功操作
     */
    public static void serverSuccessDialogShowFragment(Context mContext, String message) {
        MessageDialog dialog = new MessageDialog(mContext);
        dialog.setMessage(message).showDialog();
    }

    /**
     * 成功操作
     */
    public static void successsDialogShowFragment(Context mContext, String message, View.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(mContext);
        dialog.setPositiveClickListener(listener);
        dialog.setMessage(message).showDialog();
    }


    /**
     * token错误时清除用户信息并跳转到登录界面
     */
    public static void showTokenErrorDialog(Context context, String message) {
        // The stored user is removed before the login screen is launched.
        CommonUtil.deleteUser(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a Context that is not an Activity start the activity. CLEAR_TASK, used
        // with it, empties the existing task, so Back cannot return to screens from the old
        // session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
