/*
 * Contract for sources that hand image sets to a listener callback instead of returning them.
 */
package pipi.weightlimit.imagepicker.impl;

public interface DataSource {

	void provideMediaItems(OnImagesLoadedListener listener);
}
