/*
 * Holds a named, pathed group of images with a cover, and compares groups by path and name only.
 */
package pipi.weightlimit.imagepicker.bean;

import java.io.Serializable;
import java.util.List;

public class ImageSet implements Serializable {
	public String name;
	public String path;
	public ImageItem cover;
	public List<ImageItem> imageItems;

	/**
	 * Path and name match ignoring case, so "/a/B" equals "/A/b". Cover and items are not
	 * compared. A non-ImageSet argument is logged and compared by identity.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o == null) return false;
			ImageSet other = (ImageSet) o;
			return (this.path == null ? other.path == null : this.path.equalsIgnoreCase(other.path))
					&& (this.name == null ? other.name == null : this.name.equalsIgnoreCase(other.name));
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}
}
