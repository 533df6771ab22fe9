/*
 * Callback that receives the list of image sets a source has loaded.
 */
package pipi.weightlimit.imagepicker.impl;

import java.util.List;

import pipi.weightlimit.imagepicker.bean.ImageSet;

public interface OnImagesLoadedListener {
	void onImagesLoaded(List<ImageSet> imageSets);
}
