/*
 * Fixed-size worker pool. The constructor starts threadCount threads that share one task list and
 * one lock object. addTask appends a task under the lock and wakes one waiting worker. Each worker
 * removes tasks from the front, in order, and runs them outside the lock. exit sets every worker's
 * flag and wakes all of them, and each worker stops once the list is empty.
 */
package pipi.weightlimit.utils;

import java.util.ArrayList;

public class PPThreadUtil {

    private Object mLock = null;
    private ArrayList<PPThread> mThreads = null;
    private static PPThreadUtil instance = null;
    private ArrayList<PiPiThreadTask> mTasks = null;
    private static Object lock = new Object();

    public PPThreadUtil(int threadCount) {
        mThreads = new ArrayList<>();
        mLock = new Object();
        mTasks = new ArrayList<>();
        for (int i = 0; i < threadCount; i++) {
            PPThread tmpThread = new PPThread(mLock, mTasks);
            mThreads.add(tmpThread);
            new Thread(tmpThread).start();
        }
    }

    /**
     * Only the first call creates the pool; later calls return it and ignore threadCount.
     */
    public static PPThreadUtil getInstance(int threadCount) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PPThreadUtil(threadCount);
            }
        }
        return instance;
    }

    public void addTask(PiPiThreadTask task) {
        System.out.println("SendImageFactory add task");
        // A null task is ignored.
        if (task != null) {
            synchronized (mLock) {
                mTasks.add(task);
                try {
                    // notify wakes one waiting worker, which is enough for the one task just
                    // added.
                    mLock.notify();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Tasks still queued are drained before the workers stop, because a worker checks its flag
     * only while the list is empty.
     */
    public void exit() {
        for (int i = 0; i < mThreads.size(); i++) {
            PPThread task = mThreads.get(i);
            task.exit();
        }
        // notifyAll wakes every worker blocked in wait, so each can see its flag and return.
        synchronized (mLock) {
            try {
                mLock.notifyAll();
            } catch (Exception e) {
            }
        }

    }

    private class PPThread implements Runnable {
        private Object mLock = null;
        private ArrayList<PiPiThreadTask> mTasks = null;
        private boolean mIsExit = false;

        public PPThread(Object lock, ArrayList<PiPiThreadTask> tasks) {
            mLock = lock;
            mTasks = tasks;
            mIsExit = false;
        }

        @Override
        public void run() {
            while (true) {
                PiPiThreadTask mTask = null;
                synchronized (mLock) {
                    // This is a loop, not an if, because another worker may have taken the task
                    // after this one woke. The size is rechecked before removing.
                    while (mTasks.size() <= 0) {
                        if (mIsExit)
                            return;
                        try {
                            mLock.wait();
                        } catch (Exception e) {
                        }
                        if (mIsExit)
                            return;
                    }
                    if (mTasks.size() > 0) {
                        mTask = mTasks.remove(0);
                        System.out.println("SendImageFactory get 0 size = " + mTasks.size());
                    }
                }
                // Runs outside the lock so other workers can take tasks while this one executes.
                if (mTask != null)
                    mTask.execute();
            }
        }

        public void exit() {
            mIsExit = true;
        }
    }
}
