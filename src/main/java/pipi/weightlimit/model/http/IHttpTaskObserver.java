/*
 * Observer told when an HTTP task is created and when it finishes.
 */
package pipi.weightlimit.model.http;

public interface IHttpTaskObserver {
    public void taskCreated(PiPiHttpTask task);
    public void taskFinished(PiPiHttpTask task);
}
