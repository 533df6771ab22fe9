/*
 * Holds the single shared image loader, built on first use, and two display option sets:
 * placeholders for list images and a circular avatar style through Displayer. scalImage reads only
 * the bounds first, then decodes with a power-of-two sample size, rescales exactly to the limit
 * and writes a JPEG copy under the app cache. The width and height getters use the same
 * bounds-only decode.
 */
package pipi.weightlimit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.R;

/**
 * Universal Image Loader 的入口和显示参数, 以及上传前的图片压缩.
 */
public class ImageUtils {

    /**
     * 压缩后图片的长边上限(像素)
     */
    private static final int MAX_IMAGE_SIZE = 1280;

    private static final int JPEG_QUALITY = 80;

    /**
     * UIL 磁盘缓存上限 50 MB
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * 第一次使用时用 AppContext 初始化
     */
    public static synchronized ImageLoader getImageLoader() {
        // The method is synchronized, so two first callers cannot both pass the isInited check and
        // initialise the loader twice.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // Decoding runs below normal thread priority, LIFO serves the most recently requested
            // image first, memory keeps one size per image, and disk cache files are named by the
            // MD5 of the URI.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AppContext.getInstance())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(DISK_CACHE_SIZE)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            imageLoader.init(config);
        }
        return imageLoader;
    }

    /**
     * 列表里的图片(聊天图片等)
     */
    public static DisplayImageOptions getListDisplayImageOptions(Context context) {
        // EXACTLY scales the image down to the target view size; RGB_565 has no alpha and takes
        // half the memory of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_image_bg)
                .showImageForEmptyUri(R.mipmap.default_image_bg)
                .showImageOnFail(R.mipmap.default_image_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 头像
     */
    public static DisplayImageOptions getHeadDisplayImageOptions(Context context) {
        // ARGB_8888 keeps an alpha channel, so the area outside the circle drawn by Displayer(0)
        // can stay transparent.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_default_head_bg)
                .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
                .showImageOnFail(R.mipmap.icon_default_head_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new Displayer(0))
                .build();
    }

    /**
     * 长边超过 1280 像素的图片压成 JPEG 副本存到缓存目录, 返回副本路径;
     * 不需要压缩或读不出来时返回原路径
     */
    public static String scalImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read; for an unreadable file both values
        // are -1, so longest is -1 and the original path is returned.
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= MAX_IMAGE_SIZE) {
            return path;
        }
        int sampleSize = 1;
        // Doubles the sample size while the next halving would still reach the limit. Example:
        // 4000x3000 gives 2, because 4000 / 4 = 1000 is below 1280, so the decode is 2000x1500.
        while (longest / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int sampled = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling alone leaves the long side at roughly 1280 to 2560, so this rescales exactly:
        // 2000x1500 times 0.64 becomes 1280x960.
        if (sampled > MAX_IMAGE_SIZE) {
            float scale = (float) MAX_IMAGE_SIZE / sampled;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same instance; recycling it in that case would
            // destroy the result.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        File dir = new File(AppContext.getInstance().getCacheDir(), "scale");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp keeps repeated scalings of one source apart, and the MD5 of the path adds
        // the source to the name without any path characters.
        File file = new File(dir, System.currentTimeMillis() + "_" + MD5.getMD5(path) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 本地图片的宽度, 读不出来时为 0
     */
    public static int getImageWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth is -1 when the file cannot be decoded, so it is clamped to 0 here.
        return Math.max(options.outWidth, 0);
    }

    /**
     * 本地图片的高度, 读不出来时为 0
     */
    public static int getImageHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Math.max(options.outHeight, 0);
    }
}
