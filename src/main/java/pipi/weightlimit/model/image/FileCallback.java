/*
 * Receives raw file bytes together with their content type string.
 */
package pipi.weightlimit.model.image;

public interface FileCallback {
	public void onFileLoaded(byte[] data, String type);
}
