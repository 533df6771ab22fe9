/*
 * Runs the app's process-wide setup a single time. The steps cover preferences, image loading and
 * image files, and the MQTT and chat-message managers. They end with the saved user's database and
 * the current-user manager.
 */
package pipi.weightlimit;

import android.app.Application;

import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.image.PiPiImageFileManager;
import pipi.weightlimit.model.image.PiPiImageManager;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiDatabaseManager;
import pipi.weightlimit.utils.SharedPreferencesUtil;

/**
 * 应用启动时的初始化, 只做一次
 */
public class PiPiApplication {

    private static boolean initialized = false;

    /**
     * Synchronized together with the flag, so concurrent or repeated calls run the steps only
     * once.
     */
    public static synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        SharedPreferencesUtil.init(application);
        PiPiImageManager.init(application);
        PiPiImageFileManager.init(application);
        PPEMQTTManager.getInstance(application);
        PiPiChatMessageManager.getInstance(application);
        // 已保存的登录: 先打开该用户的数据库, 再读出用户
        PiPiDatabaseManager.init(PiPiCurrentUserManager.getUserID(application));
        PiPiCurrentUserManager.getInstance(application);
    }
}
