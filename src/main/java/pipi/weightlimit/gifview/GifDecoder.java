/*
 * Decodes a whole GIF from a stream in two passes over the same bytes. read buffers the entire
 * input, and parseBlocks walks the GIF block structure to record one delay per image and the
 * NETSCAPE loop count. Movie then decodes the pixels, and the status becomes OK only when both
 * steps succeed. getFrame renders frames lazily into a cache sized to the frame count, seeking the
 * Movie to the middle of each frame's time span. read must come first; before a successful read,
 * getFrame returns null and complete throws.
 */
package pipi.weightlimit.gifview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * GIF 解码. read 读入整个文件, 从 GIF 的块结构里读出帧数、每帧延时和循环次数,
 * 画面交给 android.graphics.Movie 解码; getFrame 把 Movie 定位到该帧的时间画进一张 Bitmap.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;

    /**
     * 不是 GIF 或无法解码
     */
    public static final int STATUS_FORMAT_ERROR = 1;

    /**
     * 读取输入流失败
     */
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * Starting in an error status means getFrame returns null until read succeeds.
     */
    private int mStatus = STATUS_OPEN_ERROR;

    private Movie mMovie;

    /**
     * 每帧延时(ms)
     */
    private final ArrayList<Integer> mDelays = new ArrayList<Integer>();

    /**
     * One slot per recorded delay, allocated only on a successful read and filled on first access.
     */
    private Bitmap[] mFrames;

    /**
     * NETSCAPE 扩展里的循环次数, 0 表示无限循环; 没有该扩展时为 1(只播一次)
     */
    private int mLoopCount = 1;

    public int read(InputStream is) {
        // All results are reset first, so a second read never mixes with data from the previous
        // stream.
        mDelays.clear();
        mLoopCount = 1;
        mFrames = null;
        mMovie = null;
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            mStatus = STATUS_OPEN_ERROR;
            return mStatus;
        }

        // At least one image descriptor must have been seen. A header-only file therefore fails
        // even if the header is valid.
        if (!parseBlocks(data) || mDelays.isEmpty()) {
            mStatus = STATUS_FORMAT_ERROR;
            return mStatus;
        }
        try {
            mMovie = Movie.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException e) {
            mMovie = null;
        } catch (LinkageError e) {
            // 没有原生解码库时
            mMovie = null;
        }
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            mStatus = STATUS_FORMAT_ERROR;
            return mStatus;
        }
        // The frame cache is sized only after both the block walk and the Movie decode have
        // succeeded.
        mFrames = new Bitmap[mDelays.size()];
        mStatus = STATUS_OK;
        return mStatus;
    }

    /**
     * 读取结束; 解码失败时抛出 IllegalStateException
     */
    public void complete() {
        if (mStatus != STATUS_OK) {
            throw new IllegalStateException("gif decode failed, status " + mStatus);
        }
    }

    public int getFrameCount() {
        return mDelays.size();
    }

    /**
     * 第 n 帧的画面, 第一次取时画出来
     */
    public Bitmap getFrame(int n) {
        if (mStatus != STATUS_OK || n < 0 || n >= mDelays.size()) {
            return null;
        }
        if (mFrames[n] == null) {
            int time = 0;
            // A frame's start time is the sum of the delays before it. For example, with delays
            // 100, 200 and 50, frame 2 starts at 300 and is sampled at 300 + 25 = 325.
            for (int i = 0; i < n; i++) {
                time += mDelays.get(i);
            }
            // 取该帧显示时间段的中间, 避开相邻帧的边界
            time += mDelays.get(n) / 2;
            // If the summed delays run past the Movie's own duration, the time is clamped to its
            // last millisecond.
            if (mMovie.duration() > 0 && time >= mMovie.duration()) {
                time = mMovie.duration() - 1;
            }
            Bitmap bitmap = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mMovie.setTime(time);
            mMovie.draw(canvas, 0, 0);
            mFrames[n] = bitmap;
        }
        return mFrames[n];
    }

    /**
     * 第 n 帧的延时(ms)
     */
    public int getDelay(int n) {
        if (n < 0 || n >= mDelays.size()) {
            return -1;
        }
        return mDelays.get(n);
    }

    public int getLoopCount() {
        return mLoopCount;
    }

    /**
     * 按 GIF87a/89a 的块结构逐块读过去, 记下每个图像块前面图形控制扩展里的延时
     */
    private boolean parseBlocks(byte[] data) {
        // Thirteen bytes is the 6-byte signature plus the 7-byte logical screen descriptor.
        if (data.length < 13) {
            return false;
        }
        String header = new String(data, 0, 6);
        if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
            return false;
        }
        int pos = 6;
        // The packed field is byte 4 of the screen descriptor. When its top bit is set, a global
        // color table of 3 * 2^(n+1) bytes follows, where n is the low three bits; for example, n
        // = 7 gives 256 entries, or 768 bytes.
        int packed = data[pos + 4] & 0xff;
        pos += 7;
        if ((packed & 0x80) != 0) {
            pos += 3 * (1 << ((packed & 0x07) + 1));
        }
        // A delay from the latest graphic control extension belongs to the next image. It is reset
        // to 0 after each image, so an image with no extension of its own gets 0.
        int delay = 0;
        while (pos < data.length) {
            int code = data[pos++] & 0xff;
            if (code == 0x21) {
                if (pos >= data.length) {
                    break;
                }
                int label = data[pos++] & 0xff;
                // pos points at the extension's block size byte, followed by the packed byte and
                // then the delay, low byte first. The delay is in hundredths of a second, so 5
                // becomes 50 ms.
                if (label == 0xf9 && pos + 4 < data.length) {
                    // 图形控制扩展: 延时单位是 1/100 秒
                    delay = ((data[pos + 2] & 0xff) | ((data[pos + 3] & 0xff) << 8)) * 10;
                } else if (label == 0xff && pos + 12 < data.length) {
                    // An application extension holds a size byte and an identifier. Its first data
                    // sub-block is then a size of at least 3, the id 1, and a little-endian loop
                    // count; 0 means loop forever.
                    int size = data[pos] & 0xff;
                    String app = new String(data, pos + 1, Math.min(size, 11));
                    if (app.equals("NETSCAPE2.0") || app.equals("ANIMEXTS1.0")) {
                        int sub = pos + 1 + size;
                        if (sub + 3 < data.length && (data[sub] & 0xff) >= 3 && (data[sub + 1] & 0xff) == 1) {
                            mLoopCount = (data[sub + 2] & 0xff) | ((data[sub + 3] & 0xff) << 8);
                        }
                    }
                }
                // The fixed part of an extension is itself size-prefixed, so skipping sub-blocks
                // from its size byte passes over the fixed part and every data sub-block.
                pos = skipSubBlocks(data, pos);
            } else if (code == 0x2c) {
                if (pos + 9 > data.length) {
                    break;
                }
                // The image descriptor is 9 bytes after the separator, and its packed field at
                // offset 8 controls a local color table of the same size rule as the global one.
                int imagePacked = data[pos + 8] & 0xff;
                pos += 9;
                if ((imagePacked & 0x80) != 0) {
                    pos += 3 * (1 << ((imagePacked & 0x07) + 1));
                }
                // LZW 最小码长
                pos++;
                pos = skipSubBlocks(data, pos);
                // Each image descriptor adds exactly one delay, so the delay count is the frame
                // count.
                mDelays.add(delay);
                delay = 0;
            } else if (code == 0x3b) {
                break;
            } else if (code != 0x00) {
                return !mDelays.isEmpty();
            }
        }
        return true;
    }

    /**
     * Follows a chain of length-prefixed sub-blocks until a zero size. It returns the index just
     * after that terminator, or a position at or past the end if the data is truncated.
     */
    private static int skipSubBlocks(byte[] data, int pos) {
        while (pos < data.length) {
            int size = data[pos++] & 0xff;
            if (size == 0) {
                break;
            }
            pos += size;
        }
        return pos;
    }
}
