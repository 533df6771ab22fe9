/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * the external cache directory too. Both walks recurse into subdirectories. Sizes are summed in
 * bytes and formatted by getFormatSize with two decimals.
 */
package pipi.weightlimit.model.managers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存清理: 统计和清空应用的内部缓存目录和外部缓存目录(图片、压缩图、UIL 缓存都在这里).
 */
public class DataCleanManager {

    /**
     * 缓存总大小, 例如 "0K", "12.35MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null; getFolderSize then adds 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 删除两个缓存目录里的全部内容, 目录本身保留
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        if (dir == null) {
            return size;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return size;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // Subdirectories are emptied first, because File.delete fails on a directory that is
            // not empty; the top directory passed in is never deleted.
            file.delete();
        }
    }

    private static String getFormatSize(double size) {
        // For example, 12943360 bytes is 12640 KB, which is 12.34375 MB and prints as "12.34MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Anything under 1024 bytes, zero included, shows as "0K", with no decimals and a
            // different unit suffix from the other cases.
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // BigDecimal of the double is rounded half up to two places, so 1.005 KB becomes
            // "1.01KB" only if the double is at or above that midpoint.
            return new BigDecimal(kiloByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
    }
}
