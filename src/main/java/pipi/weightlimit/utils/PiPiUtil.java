/*
 * Stateless helpers: dp/px conversion with rounding, screen width, day bounds and formatting for
 * times given in seconds, a password length check, external storage state, forcing the soft
 * keyboard, and a cache directory path.
 */
package pipi.weightlimit.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 尺寸换算, 屏幕宽度, 日期, 密码检查, 存储卡, 软键盘, 磁盘缓存目录.
 */
public class PiPiUtil {

    /**
     * 密码长度范围
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 给定时间(秒)所在那天的 0 点, 单位毫秒
     */
    public static long getDayStartTime(long time) {
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds but the result is in milliseconds, so the result must not be
        // passed back in; the day is taken in the default time zone.
        calendar.setTimeInMillis(time * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 给定时间(秒)所在那天的 23:59:59.999, 单位毫秒
     */
    public static long getDayEndTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 秒转成 "yyyy-MM-dd HH:mm"
     */
    public static String getTime(long time) {
        // A new formatter for each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the default locale and time zone apply.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time * 1000L));
    }

    /**
     * 密码可用时返回 null, 否则返回提示语
     */
    public static String verifyPassword(String password) {
        // A null password fails the same way as a too-short one; lengths 6 through 16 inclusive
        // pass.
        if (password == null || password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            return "密码长度为" + PASSWORD_MIN_LENGTH + "-" + PASSWORD_MAX_LENGTH + "位";
        }
        return null;
    }

    /**
     * 存储卡是否可用
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 强制显示软键盘
     */
    public static void showKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state rather than setting it, so the result depends on
        // whether the keyboard is already shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 文件缓存目录: 有存储卡时在外部缓存目录下, 否则在内部缓存目录下
     */
    public static String getDiskCachePath(Context context) {
        File cacheDir = null;
        if (hasSdcard()) {
            // getExternalCacheDir can return null even when storage is mounted, so the internal
            // cache directory is the fallback.
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // Only a path is returned; the files subdirectory is not created here.
        return cacheDir.getPath() + File.separator + "files";
    }
}
