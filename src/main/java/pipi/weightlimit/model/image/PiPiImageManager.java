/*
 * Coordinates image requests across a memory cache, a storage manager and the file manager that
 * covers disk and network. requestImage records each task under its URL, then looks the URL up in
 * memory. A hit answers at once. A miss goes to the storage manager if it knows the URL, otherwise
 * straight to PiPiImageFileManager. When a load finishes, its object is added to memory and
 * dispatchTasks calls back every task waiting on that URL, then drops the list.
 */
package pipi.weightlimit.model.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PiPiImageManager {
	
	public static PiPiImageManager singleton = null;
	
	public static Object lock = new Object();
	
	private static String TAG = "PiPiImageManager";
	
	/**
	 * Waiting tasks per URL. A URL's list is removed once its object is dispatched, so later
	 * requests start a new lookup.
	 */
	private HashMap<String, ArrayList<PiPiImageTask>> mTaskList;
	
	private PiPiImageManager() {
		mTaskList = new HashMap<String, ArrayList<PiPiImageTask>>();
	}
	
	/**
	 * Unlike getInstance, this always replaces the instance, dropping any pending task lists. It
	 * also initializes the storage manager.
	 */
	public static void init(Context context) {
		synchronized (lock) {
			singleton = new PiPiImageManager();
			PiPiImageStorageManager.init(context);
		}
	}
	
	public static PiPiImageManager getInstance() {
		synchronized (lock) {
			if( singleton == null) {
				singleton = new PiPiImageManager();
			}
		}
		return singleton;
	}
	
	public PiPiImageTask requestImage(String url, Callback callback) {
		return requestImage(url, false, callback);
	}
	
	/**
	 * An empty or null URL calls back with nulls and returns null.
	 */
	public PiPiImageTask requestImage(final String url, boolean isHeader,final Callback callback) {
		System.out.println("ImageManager requestImage url = " + url);
		PiPiImageTask task = null;
		if( TextUtils.isEmpty(url) ) {
			callback.callback(null, null);
		} else {
			task = new PiPiImageTask();
			// A second request for the same URL still starts its own lookup. Whichever load
			// finishes first calls every task queued by then; the later one finds no list and
			// calls nobody.
			ArrayList<PiPiImageTask> tasks = mTaskList.get(url);
			if( tasks == null) {
				tasks = new ArrayList<PiPiImageTask>();
				mTaskList.put(url, tasks);
			}
			tasks.add(task);
			task.setCallback(callback);
			Log.d(TAG, "request Immage url = [" + url + "]");
			// A miss here also leaves an invalid placeholder under the URL in the memory cache.
			PiPiMultiMediaObject object = PiPiImageMemoryManager.getInstance().requestImage(url);
			Log.d(TAG, "image memory result url = [" + url + "] object = [" + object + "]");
			if( object == null) {
				Log.d(TAG, "request Immage url = [" + url + "] doesn't existed. call ImageFileManager");
				if( PiPiImageStorageManager.getInstance().hasURL(url)) {
					PiPiImageStorageManager.getInstance().getImage(url, new PiPiImageStorageManager.LoadImageCallback() {
						@Override
						public void callback(PiPiMultiMediaObject object) {
							if( object != null) {
								PiPiImageMemoryManager.getInstance().addObjectForURL(url, object);
								dispatchTasks(url, object);
							} else {
								// A null from storage falls through to the file manager, which
								// tries the disk cache and then the network.
								loadImageFromFile(url);
							}
						}
					});
				} else {
					loadImageFromFile(url);
				}
			} else {
				Log.d(TAG, "request Immage url = [" + url + "] founded  . callback");
				// A memory hit answers synchronously and takes the task back out of the queue, so
				// a pending load for the same URL does not call it again.
				tasks.remove(task);
				task.setObject(object);
				task.doCallback();
			}
		}
		
		return task;
	}
	
	/**
	 * Delivers the same object, possibly null, to every waiting task in request order.
	 */
	private void dispatchTasks(String url, PiPiMultiMediaObject object) {
		ArrayList<PiPiImageTask> tasks = mTaskList.get(url);
		if( tasks != null) {
			for(int i = 0; i < tasks.size(); i++) {
				PiPiImageTask task = tasks.get(i);
				task.setObject(object);
				task.doCallback();
			}
		}
		mTaskList.remove(url);
	}
	
	private void loadImageFromFile(final String url) {
		PiPiImageFileManager.getInstance().requestImage(
				url, false, 
				new ImageFileCallback() {
					@Override
					public void onFileLoaded(
							PiPiMultiMediaObject object,
							String type) {
						Log.d(TAG, "download complete = " + object);
						// addObjectForURL ignores a null object, but the null is still dispatched,
						// so waiting callbacks learn of the failure.
						PiPiImageMemoryManager.getInstance().addObjectForURL(url, object);
						dispatchTasks(url, object);
					}
		});
	}
	
}
