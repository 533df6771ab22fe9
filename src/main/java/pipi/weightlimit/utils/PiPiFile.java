/*
 * Whole-file helpers that take path strings: write a byte array, read a file fully into memory, or
 * delete it. When saving or loading fails, the stack trace is printed and the method returns false
 * or null.
 */
package pipi.weightlimit.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件读写: 整个文件写入、读出、删除.
 */
public class PiPiFile {

    /**
     * 写入整个文件(覆盖), 目录不存在时先创建
     */
    public static boolean saveFile(String fileName, byte[] data) {
        File file = new File(fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the directory still cannot be made, opening the
            // stream below throws and false is returned.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so older, longer content does not
            // survive.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 读出整个文件, 文件不存在或读取失败时返回 null
     */
    public static byte[] loadFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream; the whole file is held in memory
            // at once.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean removeFile(String fileName) {
        // Returns false when the file does not exist or cannot be deleted.
        return new File(fileName).delete();
    }
}
