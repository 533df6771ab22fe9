/*
 * Static helpers for toasts, the soft keyboard, time formatting, network and channel lookup,
 * assets text, one shared loading dialog and saving bitmaps. Times exchanged with the server are
 * Unix seconds, so the long-based helpers multiply by 1000 before building a Date and divide by
 * 1000 when producing one. sessionTime and sessionDetailTime share daysBeforeToday and isThisYear
 * to choose a format, and showDialog and dismissDialog share the static dialog reference.
 */
package pipi.weightlimit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pipi.weightlimit.model.managers.PiPiAddressDataManager;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 通用工具: 提示, 软键盘, 时间格式, 网络状态, 渠道, 读取 assets 文件, 加载框, 保存图片.
 * 服务器的时间都是 Unix 秒, 这里收发的 long 时间也都是秒.
 */
public class AppUtil {

    /**
     * 渠道号在 AndroidManifest 里的 meta-data 名称
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * 聊天里相邻两条消息相隔超过 5 分钟才再显示时间
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60;

    /**
     * The one loading dialog that showDialog creates and dismissDialog closes; it keeps a
     * reference to its Context until dismissed.
     */
    private static PiPiLoadingDialog mDialog;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏当前界面的软键盘
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token is used, so the call still
            // targets this window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏软键盘, 返回键盘是否原本显示并被隐藏
     */
    public static boolean hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 点在输入框以外时返回 true, 表示应隐藏软键盘
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // Bounds come from the view's position in its window; the strict comparisons count a
            // point on the border as outside. Views that are null or not an EditText never ask to
            // hide.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 秒转成 "yyyy-MM-dd HH:mm"
     */
    public static String getDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The multiplication happens in long, so second values beyond the int range convert
        // correctly.
        return format.format(new Date(time * 1000L));
    }

    /**
     * "1985年1月1日" 这样的日期转成 Date, 格式不对时返回当前时间
     */
    public static Date getDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            return format.parse(date);
        } catch (ParseException e) {
            // A parse failure yields the current time, so callers cannot tell bad input from
            // today.
            return new Date();
        }
    }

    /**
     * "yyyy年MM月dd日" 的日期转成秒, 格式不对时返回 0
     */
    public static long getDateStamp(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            // Gives midnight of the parsed day in the default time zone, in seconds; bad input
            // gives 0.
            return format.parse(date).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 服务器给的字符串时间(秒)转成 long, 不是数字时返回 0
     */
    public static long getTimeStamp(String time) {
        try {
            // Null, blank or non-numeric input all end in the catch and give 0; surrounding spaces
            // are trimmed first.
            return Long.parseLong(time.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 今天 0 点(秒)
     */
    public static String getStartTimeForPHP() {
        Calendar calendar = Calendar.getInstance();
        // Start of today in the default time zone, returned as a decimal string of seconds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis() / 1000L);
    }

    /**
     * 今天 23:59:59(秒)
     */
    public static String getEndTimeForPHP() {
        Calendar calendar = Calendar.getInstance();
        // The last whole second of today; milliseconds are zeroed, so the division drops nothing.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis() / 1000L);
    }

    /**
     * 会话列表、公告的时间: 今天 "HH:mm", 昨天 "昨天", 今年 "MM-dd", 更早 "yyyy-MM-dd"
     */
    public static String sessionTime(long time) {
        Date date = new Date(time * 1000L);
        // daysBeforeToday gives 0, 1 or -1; -1 covers every other day, including future ones,
        // which then fall through to the year check.
        int days = daysBeforeToday(date);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (days == 1) {
            return "昨天";
        } else if (isThisYear(date)) {
            return new SimpleDateFormat("MM-dd").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 聊天消息的时间: 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM月dd日 HH:mm", 更早 "yyyy年MM月dd日 HH:mm"
     */
    public static String sessionDetailTime(long time) {
        Date date = new Date(time * 1000L);
        int days = daysBeforeToday(date);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        } else if (isThisYear(date)) {
            return new SimpleDateFormat("MM月dd日 HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }

    /**
     * 与上一条消息相隔超过 5 分钟时显示时间
     */
    public static boolean isShowTime(long lastTime, long time) {
        // The comparison is strictly greater: a gap of 300 seconds returns false, and 301 returns
        // true.
        return time - lastTime > SHOW_TIME_INTERVAL;
    }

    /**
     * 列表是否已滚到最底部(空列表也算)
     */
    public static boolean isListViewReachBottomEdge(ListView listView) {
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            // getChildAt counts only visible rows, so the last row's index is the last minus the
            // first visible position. For an empty list the last visible position is -1, which
            // matches count - 1, and the null child makes the result true.
            View bottomChild = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            if (bottomChild == null) {
                return true;
            }
            // True only when the last row's bottom is within the list's height, i.e. the row is
            // fully shown.
            return listView.getHeight() >= bottomChild.getBottom();
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 渠道号, 没有配置时返回 ""
     */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(CHANNEL_KEY) != null) {
                // String.valueOf accepts whatever type the meta-data value was parsed as, such as
                // a number.
                return String.valueOf(metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * 读取 assets 里的文本文件
     */
    public static String getJson(Context context, String fileName) {
        return PiPiAddressDataManager.getJson(context, fileName);
    }

    public static void showDialog(Context context) {
        // Any earlier dialog is closed first, so at most one is tracked.
        dismissDialog();
        mDialog = new PiPiLoadingDialog(context);
        mDialog.show();
    }

    public static void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // The reference is cleared even when the dialog is not showing, so the next showDialog
            // starts fresh.
            mDialog = null;
        }
    }

    /**
     * 把图片以 JPEG 存到 folder/name, 失败返回 null
     */
    public static File saveFile(Bitmap bitmap, String name, String folder) {
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                // A failed compress or an exception deletes the file so no partial image is left,
                // and null is returned.
                file.delete();
                return null;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    // The close runs on every path after the stream opens; a failure while closing
                    // is ignored and does not change the result.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return file;
    }

    /**
     * 距今天有几天: 0 今天, 1 昨天
     */
    private static int daysBeforeToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
            return 0;
        }
        // Stepping back one day through Calendar handles year changes: on January 1, yesterday is
        // December 31 of the previous year.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
            return 1;
        }
        return -1;
    }

    private static boolean isThisYear(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR);
    }
}
