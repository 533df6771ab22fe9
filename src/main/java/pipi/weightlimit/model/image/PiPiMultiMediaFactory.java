/*
 * Turns a MIME string and raw bytes into a media object: it looks up the class for the MIME type,
 * creates it through its no-argument constructor, sets its type and header flag, then decodes the
 * bytes into it.
 */
package pipi.weightlimit.model.image;

import android.content.Context;

import java.util.HashMap;

/*
 * 生成多媒体object
 */

public class PiPiMultiMediaFactory {
	
	/**
	 * Built lazily on the first create call, under lock.
	 */
	private static HashMap<String, Class<?>> table;
	
	private static Object lock = new Object();
	
	public static PiPiMultiMediaObject create(Context context, String mime, byte[] data, boolean isHeader) {

		PiPiMultiMediaObject ret = null;
		
		// Any null argument returns null.
		if (mime == null || data == null || context == null) return ret;
		
		synchronized (lock) {
			if (table == null) {
				table = new HashMap<String, Class<?>>();
				table.put("image/png", PiPiMemoryImage.class);
				table.put("image/jpg", PiPiMemoryImage.class);
				table.put("image/jpeg", PiPiMemoryImage.class);
				table.put("image/gif", PiPiGifObject.class);
			}
		}
		
		// Matching is exact and case-sensitive: "image/webp" or "IMAGE/PNG" finds no class and
		// returns null.
		Class<?> _class = table.get(mime);
		if (_class != null) {
			try {
				ret = (PiPiMultiMediaObject)_class.newInstance();
				if (mime.equals("image/gif")) {
					// The type is set after construction and replaces whatever the constructor
					// assigned.
					ret.setType(MultiMediaType.GIF);
				} else {
					ret.setType(MultiMediaType.IMAGE);
				}
				// Set before setData because PiPiMemoryImage reads this flag while decoding; a
				// failed instantiation returns null.
				ret.setIsHeader(isHeader);
				ret.setData(context, data);
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		}
		return ret;
	}
}
