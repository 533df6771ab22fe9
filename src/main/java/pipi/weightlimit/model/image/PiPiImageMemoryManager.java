/*
 * Keeps decoded media objects in memory, keyed by URL, within an 8 MB budget weighed by each
 * object's size. It is a lazily created singleton. requestImage returns only valid objects; on a
 * miss it stores an invalid placeholder so the key exists. addObjectForURL skips objects over 1 MB
 * and replaces existing entries. Removed values are recycled, which frees their bitmaps when the
 * cache evicts or replaces them.
 */
package pipi.weightlimit.model.image;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.LruCache;

import java.util.Map;

@SuppressLint("NewApi")
public class PiPiImageMemoryManager {
	private static final String TAG = "PiPiImageMemoryManager";
	
	public static PiPiImageMemoryManager singleton = null;
	
	public static Object lock = new Object();
	
	// Capacity of the memory cache in bytes
	private static final int MAX_SIZE = 1024 * 1024 * 8;
	
	LruCache<String, PiPiMultiMediaObject> mContent;
	
	private PiPiImageMemoryManager() {
		// Entries are weighed by PiPiMultiMediaObject.size, so the capacity is a byte budget, not
		// an entry count.
		mContent = new LruCache<String, PiPiMultiMediaObject>(MAX_SIZE) {
			@Override
			protected int sizeOf(String key, PiPiMultiMediaObject data) {
				return data.size();
			}
			@Override
			protected void entryRemoved(boolean evicted, String key,
					PiPiMultiMediaObject oldValue, PiPiMultiMediaObject newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				// Every removed value is recycled, including one replaced by put with a different
				// object or dropped by evictAll.
				if (oldValue != newValue) {
					oldValue.recycle();
				}
			}
		};
	}
	
	public static  PiPiImageMemoryManager getInstance() {
		synchronized (lock) {
			if( singleton == null) {
				singleton = new PiPiImageMemoryManager();
			}
		}
		return singleton;
	}

	public PiPiMultiMediaObject requestImage(String url) {
		Log.d(TAG, "PiPiMultiMediaObject url = " + url );
		PiPiMultiMediaObject result = null;
		if( url == null) {
			return null;
		}
		Log.d(TAG, "Lrucache status mContent size = " + mContent.size());
		result = mContent.get(url);
		if(result == null) {
			// A miss stores an invalid PiPiMemoryImage placeholder. Because it is invalid, this
			// call and later ones still report a miss until a real object replaces it.
			result = new PiPiMemoryImage();
			result.setValid(false);
			addObjectForURL(url, result);
		}
		Log.d(TAG, "PiPiMultiMediaObject result = " + result );
		if( result != null &&result.isValid() == false) {
			result = null;
		}
		return result;
	}
	
	public void addObjectForURL(String url, PiPiMultiMediaObject object) {
		if( url == null || object == null) {
			return;
		}
		// Objects larger than 1 MB are not cached
		if( object.size() > MAX_SIZE / 8) {
			return;
		}
        synchronized (mContent) {
            PiPiMultiMediaObject oldobject = mContent.get(url);
            if (oldobject == null) {
                mContent.put(url, object);
            } else {
                // For an existing key, every entry is put again from a snapshot taken in LRU
                // order, with the new object swapped in. entryRemoved recycles only when the
                // object differs, so only the replaced URL's old object is recycled.
                Map<String, PiPiMultiMediaObject> snapshot = mContent.snapshot();
                snapshot.put(url, object);
                for(String string : snapshot.keySet()) {
                    mContent.put(string, snapshot.get(string));
                }
            }
        }
		Log.d(TAG, "after add object Lrucache status mContent size = " + mContent.size() + "   count = " + mContent.putCount());
	}

	/**
	 * Empties the cache, and entryRemoved recycles each dropped object.
	 */
	public void releaseData() {
        if (mContent != null) {
            mContent.evictAll();
        }
	}

}
