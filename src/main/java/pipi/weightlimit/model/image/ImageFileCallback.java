/*
 * Receives a decoded media object and its content type; the object is null when loading fails.
 */
package pipi.weightlimit.model.image;

public interface ImageFileCallback {
	public void onFileLoaded(PiPiMultiMediaObject object, String type);
}
