/*
 * Wraps a decoded Bitmap as an IMAGE media object. setData decodes raw bytes as RGB_565, rounds
 * the corners when the object is marked as a header, and size reports an estimate of its memory
 * use.
 */
package pipi.weightlimit.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import pipi.weightlimit.utils.BitmapUtil;

/*
分享的已经缓存的图片

*/

public class PiPiMemoryImage extends PiPiMultiMediaObject{
	
	private static final String TAG = "PiPiMemoryImage";
	
	private Bitmap mBitmap;
	public PiPiMemoryImage() {
		super();
		mType = MultiMediaType.IMAGE;
	}
	
	@Override
	public int size() {
		// Counts 4 bytes per pixel: a 100 by 150 bitmap gives 100 × 150 × 4 = 60000, and no bitmap
		// gives 0.
		return mBitmap != null ? mBitmap.getWidth() * mBitmap.getHeight() * 4: 0;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	@Override
	public void recycle() {
		// The reference is kept after recycling, so display code has to check isRecycled before
		// drawing it.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	@Override
	public void setData(Context context, byte[] data) {
		// Any Throwable, including OutOfMemoryError or a NullPointerException from null data,
		// leaves mBitmap unchanged and only requests garbage collection; bytes that BitmapFactory
		// cannot decode return null and set mBitmap to null.
		try {
            Log.d(TAG, "data length is " + data.length);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap =  BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // mIsHeader must already be set, as the factory does before calling setData.
            if (mIsHeader) {
            	bitmap = BitmapUtil.toRoundCorner(context, bitmap);
			}
			mBitmap = bitmap;
		} catch (Exception e) {
            System.gc();
		} catch (Error e) {
            System.gc();
		} catch (Throwable e) {
            System.gc();
		}
	}

}
