/*
 * Bitmap helpers: a circular crop for avatars, a sampled and center-cropped thumbnail from a file,
 * and PNG encoding to bytes; each works independently.
 */
package pipi.weightlimit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理: 圆形头像, 缩略图, 转字节.
 */
public class BitmapUtil {

    /**
     * 取图片中间的正方形剪成圆形, 用于头像. 传入 null 返回 null
     */
    public static Bitmap toRoundCorner(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The opaque circle is drawn first; SRC_IN then keeps the source bitmap only where the
        // circle was drawn, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centers the square crop: a 400x300 image gives size 300, left 50, top 0.
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 按给定宽高取本地图片的缩略图(居中裁剪), 读不到时返回 null
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int beWidth = options.outWidth / width;
        int beHeight = options.outHeight / height;
        // The smaller ratio keeps the decoded image at least as large as the target on both sides,
        // e.g. 4000x3000 to 200x200 gives 20 and 15, so 15; images smaller than the target give 0,
        // which is raised to 1.
        int be = Math.min(beWidth, beHeight);
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // Scales and crops to exactly width by height; the sampled intermediate bitmap is
        // recycled.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 转成 PNG 字节
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
