/*
 * Stores each key as mValueCount files in one directory and evicts the least recently used keys
 * once their total length exceeds mMaxSize. open checks its arguments, wipes the directory when
 * the stored app version and value count differ, then load rebuilds the access-ordered map from
 * file modification times and trimToSize evicts. get returns a Snapshot of the files and refreshes
 * their timestamps; edit returns an Editor that writes temporary files, and commit renames them
 * into place through commitEdit, which updates mSize and trims. After open, the map and size
 * change only inside synchronized methods.
 */
package pipi.weightlimit.model.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘 LRU 缓存. 每个 key 有 valueCount 个值, 第 i 个值存在目录下的 "key.i" 文件里.
 * 没有日志文件: 打开时扫描目录, 按文件修改时间排出最近使用顺序; 读取时更新修改时间.
 * 写入先写到 "key.i.tmp", commit 时改名, 所以读到的总是完整的一组值.
 * 总大小超过 maxSize 时删掉最久没用的 key. 目录里的 "version" 文件记录 appVersion 和 valueCount,
 * 不一致时清空缓存.
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "version";
    private static final String TMP_SUFFIX = ".tmp";

    private final File mDirectory;
    private final int mValueCount;
    private final long mMaxSize;

    /**
     * key -> 各个值的大小, 按访问顺序排列, 最前面的最久没用
     */
    private final LinkedHashMap<String, long[]> mEntries = new LinkedHashMap<String, long[]>(0, 0.75f, true);

    /**
     * Sum of all value lengths recorded in mEntries; load, commitEdit and remove keep it in step.
     */
    private long mSize = 0;

    /**
     * Static counter shared by all cache instances, so temporary file names differ even between
     * caches opened on the same directory.
     */
    private static long mTmpId = 0;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        mDirectory = directory;
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // Zero or negative limits are rejected before anything on disk is touched.
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        // For example, appVersion 3 with two values per key gives "3,2"; a missing or unreadable
        // version file reads as null and also triggers the wipe.
        String version = appVersion + "," + valueCount;
        File versionFile = new File(directory, VERSION_FILE);
        if (!version.equals(readText(versionFile))) {
            // Deletes every plain file in the directory, including the old version file, before
            // the new version is written.
            cache.deleteCacheFiles();
            writeText(versionFile, version);
        }
        cache.load();
        // Trims right after loading, in case the files on disk exceed a smaller maxSize than the
        // one they were written under.
        cache.trimToSize();
        return cache;
    }

    /**
     * 读取 key 的全部值; 不存在或文件已被删掉时返回 null
     */
    public synchronized Snapshot get(String key) {
        // mEntries.get also moves the key to the most recently used end, because the map was built
        // in access order.
        if (mEntries.get(key) == null) {
            return null;
        }
        File[] files = new File[mValueCount];
        long now = System.currentTimeMillis();
        for (int i = 0; i < mValueCount; i++) {
            files[i] = valueFile(key, i);
            // If any value file vanished from disk, the whole key is dropped, its remaining files
            // are deleted and mSize is reduced.
            if (!files[i].exists()) {
                remove(key);
                return null;
            }
        }
        for (File file : files) {
            // Touching every file keeps the order on disk in line with the order in memory, so the
            // next load sees the same recency.
            file.setLastModified(now);
        }
        return new Snapshot(files);
    }

    /**
     * 开始写 key 的值, commit 后生效
     */
    public synchronized Editor edit(String key) {
        // No lock is taken on the key; two Editors for one key can exist at once, and whichever
        // commits last wins.
        return new Editor(key);
    }

    /**
     * 值都直接写在文件里, 只需确认目录还在
     */
    public synchronized void flush() throws IOException {
        if (!mDirectory.exists() && !mDirectory.mkdirs()) {
            throw new IOException("cannot create " + mDirectory);
        }
    }

    /**
     * 缓存占用的字节数
     */
    public synchronized long size() {
        return mSize;
    }

    private synchronized void commitEdit(String key, File[] tmpFiles) throws IOException {
        long[] lengths = new long[mValueCount];
        for (int i = 0; i < mValueCount; i++) {
            // An index may be left unwritten only if a committed file for it already exists, and
            // that old file is then kept. For example, with two values, editing only index 1 of an
            // existing key keeps key.0 and replaces key.1.
            if (tmpFiles[i] == null && !valueFile(key, i).exists()) {
                deleteFiles(tmpFiles);
                throw new IllegalStateException("no value written for index " + i);
            }
        }
        for (int i = 0; i < mValueCount; i++) {
            File target = valueFile(key, i);
            if (tmpFiles[i] != null) {
                // The old file is deleted first, because whether File.renameTo replaces an
                // existing target depends on the platform.
                target.delete();
                if (!tmpFiles[i].renameTo(target)) {
                    // On a failed rename the remaining temporary files are deleted and the map and
                    // size are left unchanged.
                    deleteFiles(tmpFiles);
                    throw new IOException("cannot rename " + tmpFiles[i]);
                }
            }
            // Lengths are read after renaming, so kept old files are counted as well.
            lengths[i] = target.length();
        }
        long[] old = mEntries.put(key, lengths);
        // The size changes by the difference: replacing values of 100 and 50 bytes with 120 and 50
        // bytes adds 20.
        mSize += sum(lengths) - (old == null ? 0 : sum(old));
        // The new key sits at the most recent end, so trimming removes older keys first, but it
        // also evicts this key if it alone exceeds mMaxSize.
        trimToSize();
    }

    /**
     * Deletes the value files even when the key is not in the map.
     */
    private void remove(String key) {
        long[] lengths = mEntries.remove(key);
        if (lengths != null) {
            mSize -= sum(lengths);
        }
        for (int i = 0; i < mValueCount; i++) {
            valueFile(key, i).delete();
        }
    }

    private void trimToSize() {
        while (mSize > mMaxSize && !mEntries.isEmpty()) {
            // The first key in access order is the least recently used one.
            String eldest = mEntries.keySet().iterator().next();
            remove(eldest);
        }
    }

    /**
     * 扫描目录, 只收下值文件齐全的 key
     */
    private void load() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        final HashMap<String, Long> lastUsed = new HashMap<String, Long>();
        HashMap<String, long[]> found = new HashMap<String, long[]>();
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        for (File file : files) {
            String name = file.getName();
            // Temporary files left over from edits that were never committed are discarded.
            if (name.endsWith(TMP_SUFFIX)) {
                file.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            // dot <= 0 skips names with no dot and names starting with a dot; the version file has
            // no dot, so it is skipped here.
            if (dot <= 0) {
                continue;
            }
            int index;
            try {
                // For example, "abc.1" gives key "abc" and index 1; keys that contain dots still
                // work because the last dot is used.
                index = Integer.parseInt(name.substring(dot + 1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (index < 0 || index >= mValueCount) {
                continue;
            }
            String key = name.substring(0, dot);
            long[] lengths = found.get(key);
            if (lengths == null) {
                lengths = new long[mValueCount];
                found.put(key, lengths);
                counts.put(key, 0);
            }
            lengths[index] = file.length();
            counts.put(key, counts.get(key) + 1);
            Long time = lastUsed.get(key);
            // A key's last use time is the newest modification time among its files.
            if (time == null || file.lastModified() > time) {
                lastUsed.put(key, file.lastModified());
            }
        }
        ArrayList<String> keys = new ArrayList<String>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Keys with fewer files than mValueCount are incomplete, so all of their files are
            // deleted and the key is not loaded.
            if (entry.getValue() == mValueCount) {
                keys.add(entry.getKey());
            } else {
                for (int i = 0; i < mValueCount; i++) {
                    valueFile(entry.getKey(), i).delete();
                }
            }
        }
        String[] sorted = keys.toArray(new String[keys.size()]);
        Arrays.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorting oldest first and inserting in that order makes the map iterate from
                // least to most recently used.
                return Long.compare(lastUsed.get(a), lastUsed.get(b));
            }
        });
        for (String key : sorted) {
            long[] lengths = found.get(key);
            mEntries.put(key, lengths);
            mSize += sum(lengths);
        }
    }

    /**
     * Clears only plain files in the top directory, then resets the in-memory state to match.
     */
    private void deleteCacheFiles() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
        mEntries.clear();
        mSize = 0;
    }

    private File valueFile(String key, int index) {
        return new File(mDirectory, key + "." + index);
    }

    private static synchronized long nextTmpId() {
        // Synchronized on the class, because mTmpId is static and shared across instances.
        return mTmpId++;
    }

    private static long sum(long[] values) {
        long total = 0;
        for (long value : values) {
            total += value;
        }
        return total;
    }

    private static void deleteFiles(File[] files) {
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is read at once; if the stream ends early, only the bytes actually
            // read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "utf-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void writeText(File file, String text) throws IOException {
        // Replaces any existing file content with the given text in UTF-8.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("utf-8"));
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 一个 key 在读取时的各个值
     */
    public final class Snapshot {
        private final File[] mFiles;

        private Snapshot(File[] files) {
            mFiles = files;
        }

        /**
         * 第 index 个值的输入流, 由调用者关闭
         */
        public InputStream getInputStream(int index) throws FileNotFoundException {
            // Throws FileNotFoundException if the file was removed after get, for example by
            // eviction during another commit.
            return new FileInputStream(mFiles[index]);
        }
    }

    /**
     * 写一个 key 的各个值. commit 时关闭本 Editor 打开的输出流并让新值生效
     */
    public final class Editor {
        private final String mKey;
        /**
         * An entry stays null for any index that was never opened, and commitEdit then keeps the
         * existing file for it.
         */
        private final File[] mTmpFiles = new File[mValueCount];
        private final ArrayList<OutputStream> mStreams = new ArrayList<OutputStream>();
        private boolean mDone = false;

        private Editor(String key) {
            mKey = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            if (mDone) {
                throw new IllegalStateException("editor already committed");
            }
            if (!mDirectory.exists()) {
                mDirectory.mkdirs();
            }
            // 同一个 key 可能同时有两个 Editor, 临时文件名各不相同
            File tmp = new File(mDirectory, mKey + "." + index + "." + nextTmpId() + TMP_SUFFIX);
            // Opening the same index twice replaces the recorded temporary file; the earlier one
            // is closed at commit but not renamed, and the next load deletes it.
            mTmpFiles[index] = tmp;
            OutputStream out = new FileOutputStream(tmp);
            mStreams.add(out);
            return out;
        }

        public void commit() throws IOException {
            if (mDone) {
                throw new IllegalStateException("editor already committed");
            }
            // Marked done before closing, so a commit that throws cannot be retried on the same
            // Editor.
            mDone = true;
            Iterator<OutputStream> iterator = mStreams.iterator();
            while (iterator.hasNext()) {
                // Streams are closed before renaming, so every written byte is in the files that
                // commitEdit moves into place.
                closeQuietly(iterator.next());
            }
            // Writing happened outside the cache lock; only the rename and size update run under
            // it, because commitEdit is synchronized.
            commitEdit(mKey, mTmpFiles);
        }
    }
}
