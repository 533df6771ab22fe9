/*
 * Decodes GIF bytes into a small set of frame bitmaps with their per-frame delays, so they can be
 * played back or cached in memory. setData runs GifDecoder and copies at most twelve frames into
 * two parallel vectors, then clamps the frame count to the number stored. getFrame and getDelay
 * read those vectors by index and bound-check against that count. size estimates the pixel memory
 * that the memory cache weighs entries by, and recycle frees the bitmaps when the cache drops the
 * object.
 */
package pipi.weightlimit.model.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import pipi.weightlimit.gifview.GifDecoder;

public class PiPiGifObject extends PiPiMultiMediaObject {

	/**
	 * getDelay reports any stored delay below this value as MIN_DELAY.
	 */
	public static final int MIN_DELAY_ENFORCE_THRESHOLD = 20; //(ms)

	public static final int MIN_DELAY = 100; //(ms)
	
	private int mLoopCount;
	
	private int mFrameCount;
	
	private Vector<Bitmap> mBitmaps;
	
	private Vector<Integer> mDelays;

	public PiPiGifObject() {
		mType = MultiMediaType.GIF;
		mBitmaps = new Vector<Bitmap>();
		mDelays = new Vector<Integer>();
	}
	
	public int getmLoopCount() {
		return mLoopCount;
	}

	/**
	 * Counts 4 bytes per pixel over every kept frame. For example, 12 frames of 100x100 give
	 * 480000 bytes.
	 */
	@Override
	public int size() {
		int count = 0;
		if( mBitmaps != null) {
			for(int i = 0; i < mBitmaps.size(); i++) {
				Bitmap b = mBitmaps.elementAt(i);
				count += b.getWidth() * b.getHeight() * 4;
			}
		}
		
		return count;
	}

	public Vector<Bitmap> getBitmaps() {
		return mBitmaps;
	}

	public void setBitmap(Vector<Bitmap> bitmaps) {
		this.mBitmaps = bitmaps;
	}
	
	/**
	 * Frees every frame that is not already recycled. The vectors still hold the recycled bitmaps
	 * afterwards.
	 */
	@Override
	public void recycle() {
		if( mBitmaps != null) {
			for(int i = 0; i < mBitmaps.size(); i++) {
				Bitmap b = mBitmaps.elementAt(i);
				if( b.isRecycled() == false) {
					b.recycle();
				}
			}
		}
	}

	/**
	 * Any Exception or Throwable from complete, such as running out of memory, leaves no frames
	 * and a frame count of zero. getFrame then returns null for every index.
	 */
	@Override
	public void setData(Context context, byte[] data) {
		GifDecoder decoder = new GifDecoder();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		boolean isError = false;
		decoder.read(bais);
		try {
			decoder.complete();
		} catch (Exception e) {
			isError = true;
		} catch (Throwable e) {
			isError = true;
		}
		
		if( isError == false) {

			// Only the first few frames are kept
			for(int i = 0; i < decoder.getFrameCount(); i++) {
				mBitmaps.add(decoder.getFrame(i));
				mDelays.add(decoder.getDelay(i));
				// The check runs after each add, so indices 0 through 11 are stored: at most 12
				// frames.
				if( i > 10) {
					break;
				}
			}
			{
				mFrameCount = decoder.getFrameCount();
				// When frames were cut off, the count drops to what was stored, so getFrame and
				// getDelay never index past the vectors.
				if( mFrameCount != mBitmaps.size()) {
					mFrameCount = mBitmaps.size();
				}
				mLoopCount = decoder.getLoopCount();
			}
			try {
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();;
			}
		}
	}

	/**
	 * Returns null for an empty or failed decode and for any index outside 0 to frame count minus
	 * one.
	 */
	public Bitmap getFrame(int n) {
		if( mFrameCount <= 0 ) {
			return null;
		}
		if( n < 0 || n >= mFrameCount ) {
			return null;
		}
		if( mBitmaps  == null) {
			return null;
		}
		return mBitmaps.elementAt(n);
	}
	
	/**
	 * Returns -1 for an out-of-range index. For example, a stored delay of 0 or 10 ms yields 100,
	 * while 20 ms is returned unchanged.
	 */
	public int getDelay(int n) {
		if( n < 0 || n >= mFrameCount) {
			return -1;
		}
		int delay =  mDelays.elementAt(n);

		return delay < MIN_DELAY_ENFORCE_THRESHOLD? MIN_DELAY : delay;
	}

	public int getFrameCount() {
		return mFrameCount;
	}
}
