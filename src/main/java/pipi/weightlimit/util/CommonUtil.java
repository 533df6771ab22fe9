/*
 * Static helpers shared across the app: a network check, string and date helpers, a click
 * debouncer, and reflection-based storage of User in the "user" preferences file. They also keep
 * the guide-seen flag in the "status" file and capture and save bitmaps. The public static flags
 * hold app-wide state that any caller can read or change. saveUser and getUser pair up through
 * getPrivateValue and setPrivateField, keying each instance field by its name.
 */
package pipi.weightlimit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import pipi.weightlimit.bean.User;

/**
 * 通用工具类
 */
public class CommonUtil {

    // 用户信息保存的文件名
    private static final String USER_PREFERENCES = "user";
    // 引导页状态保存的文件名
    private static final String STATUS_PREFERENCES = "status";

    // 服务器有新版本时显示更新对话框
    public static boolean shouldShowUpdateDialog = false;
    // 性别已修改
    public static boolean changeSexFlag = false;
    // 昵称已修改
    public static boolean changeNickNameFlag = false;

    /**
     * Time of the last accepted click; it starts at 0, so the first call always passes.
     */
    private static long lastClickTime;

    /**
     * 检查网络是否可用
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 字符串是否为null或空
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 日期格式转换，如 formatDate("2016-05-01", "yyyy-MM-dd", "yyyy/MM/dd") 得到 "2016/05/01"
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        try {
            // Both patterns use the default locale; an unparseable input is returned unchanged.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * 是否连续快速点击（500毫秒内）
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Only an accepted click moves lastClickTime, so timing counts from the last accepted
        // click: clicks at t, t+300 and t+600 ms give false, true, false.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 通过反射给对象的私有属性赋值
     */
    public static void setPrivateField(Class clazz, Object object, String fieldName, String value) throws Exception {
        // getDeclaredField looks only at fields declared by clazz itself, not inherited ones, and
        // the value must suit a String-typed field.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * 通过反射取得对象的私有属性值
     */
    public static Object getPrivateValue(Class clazz, Object object, String fieldName) throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * 保存用户信息，User的每个属性存为一项
     */
    public static void saveUser(User user, Context context) throws Exception {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).edit();
        for (Field field : User.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // Each non-static field is stored as a string under its own name, so every such
                // field of User must hold a String for this cast; commit writes synchronously.
                editor.putString(field.getName(), (String) getPrivateValue(User.class, user, field.getName()));
            }
        }
        editor.commit();
    }

    /**
     * 读取保存的用户信息，没有保存过时各属性为null
     */
    public static User getUser(Context context) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        User user = new User();
        for (Field field : User.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // Keys never saved come back as null, so a fresh install yields a User with all
                // fields null.
                setPrivateField(User.class, user, field.getName(), preferences.getString(field.getName(), null));
            }
        }
        return user;
    }

    /**
     * 删除保存的用户信息（token失效、退出登录）
     */
    public static void deleteUser(Context context) {
        context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        User.setUser(new User());
    }

    /**
     * 保存引导页状态，true为已看过引导页
     */
    public static void saveStatus(Context context, boolean status) {
        context.getSharedPreferences(STATUS_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("status", status).commit();
    }

    /**
     * 把View的内容画成图片
     */
    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out: a zero width or height makes Bitmap.createBitmap
        // throw, and the bitmap matches the view's current pixel size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 把图片保存到SD卡的Pictures目录，成功返回true
     */
    public static boolean saveBitmap2SD(Bitmap bitmap, String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is ignored; an existing folder is fine, and any failure to open the
        // file shows up as an IOException caught below, giving false.
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            // Always JPEG at quality 100, whatever extension fileName has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
