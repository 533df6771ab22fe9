/*
 * Contract for drawing the image at a path into an ImageView at a given width.
 */
package pipi.weightlimit.imagepicker.widget;

import android.widget.ImageView;

public interface ImgLoader {
	void onPresentImage(ImageView imageView, String path, int width);
}
