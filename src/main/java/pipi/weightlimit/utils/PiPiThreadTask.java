/*
 * Unit of work queued on PPThreadUtil. A worker thread calls execute once, after removing the task
 * from the queue.
 */
package pipi.weightlimit.utils;

public abstract class PiPiThreadTask {

    public PiPiThreadTask() {
    }

    public abstract void execute();
}
