/*
 * Holds one image request: the decoded media object, the Callback to notify and an optional
 * chained sub task. doCallback passes the task itself along with its object, so a listener can
 * tell which request finished, and cancel only reaches down the chain of sub tasks.
 */
package pipi.weightlimit.model.image;

import pipi.weightlimit.model.base.PiPiTask;

/*
异步缓存图片

*/

public class PiPiImageTask extends PiPiTask {
	
	private PiPiMultiMediaObject mObject;
	private Callback mCallback;
	private PiPiImageTask mSubTask;
	
	public PiPiImageTask() {
		super();
	}

	/**
	 * Same effect as setmSubTask; both replace the single chained task.
	 */
	public void setSubTask(PiPiImageTask task) {
		mSubTask = task;
	}

	/**
	 * Cancelling is only forwarded to the sub task, if one is set.
	 */
	public void cancel() {
		if (mSubTask != null) {
			mSubTask.cancel();
		}
	}
	public PiPiImageTask getmSubTask() {
		return mSubTask;
	}


	public void setmSubTask(PiPiImageTask mSubTask) {
		this.mSubTask = mSubTask;
	}


	public PiPiMultiMediaObject getObject() {
		return mObject;
	}


	public void setObject(PiPiMultiMediaObject object) {
		this.mObject = object;
	}


	public Callback getCallback() {
		return mCallback;
	}


	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}


	/**
	 * The object is passed as stored, so the callback may receive null if setObject was never
	 * called.
	 */
	public void doCallback() {
		if (mCallback != null) {
			mCallback.callback(this, mObject);
		}
	}

}
