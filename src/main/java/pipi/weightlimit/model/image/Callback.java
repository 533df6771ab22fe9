/*
 * Receives an image task's loaded media object; both arguments are null for an empty URL.
 */
package pipi.weightlimit.model.image;

public interface Callback {
    void  callback(PiPiImageTask task, PiPiMultiMediaObject object);
}
