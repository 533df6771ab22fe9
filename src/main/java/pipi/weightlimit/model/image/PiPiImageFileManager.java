/*
 * Loads images from a disk cache, falling back to the network, and hands back decoded media
 * objects. init must run first; until then getInstance returns null. requestImage queues a
 * LoadFileTask on a five-thread pool. The task reads the entry keyed by the URL's MD5 and builds
 * an object through PiPiMultiMediaFactory. It then posts itself to the main-thread handler, which
 * calls the callback. A null object there triggers downloadImage, which fetches by HTTP GET,
 * queues a SaveFileTask to write the bytes and type into the same entry, and decodes the data
 * immediately. The cache and pool are shared by both task kinds.
 */
package pipi.weightlimit.model.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.AsyncHttpMethod;
import pipi.weightlimit.model.http.CallBack;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.utils.MD5;
import pipi.weightlimit.utils.PiPiUtil;

public class PiPiImageFileManager {
	/**
	 * Set by the first init call only; getInstance returns null before that.
	 */
	public static PiPiImageFileManager singleton = null;
	public static Object lock = new Object();
	
	private static final String TAG = "PiPiImageFileManager";
	
	/**
	 * Disk cache budget of 16 MB, that is 16777216 bytes.
	 */
	private static final long MAX_SIZE = 1024 * 1024 * 16;
	
	private static final int MAX_COUNT = 2;
	
	/**
	 * Holds at most 10 waiting tasks beyond the 5 running ones. A further submit throws
	 * RejectedExecutionException, which requestImage reports as a null result.
	 */
	private BlockingQueue<Runnable> workQueue;
	
	private ThreadPoolExecutor mThreadPool;
	
	/**
	 * Runs on the main looper. LoadFileTask results, and the decision to download, therefore start
	 * on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(android.os.Message msg) {
			LoadFileTask task = (LoadFileTask) msg.obj;
			task.mCallback.onImageLoaded(task.object, task.mType);
		};
	};
	
	private Context mContext;
	
	private DiskLruCache mCache = null;
	
	/**
	 * Each cache entry holds two values: index 0 is the file bytes and index 1 the UTF-8 content
	 * type. This matches the value count 2 passed to open.
	 */
	private static final int CONTENT_INDEX_BINARY = 0;
	
	private static final int CONTENT_INDEX_TYPE = 1;
	
	private PiPiImageFileManager(Context context) {
		mContext = context;
		File filepath = new File(PiPiUtil.getDiskCachePath(context));
		Log.d(TAG, "filepath = " + filepath.getAbsolutePath());
		int version = 8;
		try {
			// If opening fails, mCache stays null. Both tasks then hit the error inside their try
			// blocks and their catch clauses absorb it.
			mCache = DiskLruCache.open(filepath, version, 2, MAX_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		workQueue = new ArrayBlockingQueue<Runnable>(10);
		ThreadFactory factory = new ThreadFactory(){
			private final AtomicInteger integer = new AtomicInteger();
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r,"myThreadPool thread:"+integer.getAndIncrement());
			}
		};
		// Fixed pool of 5 threads. The 300-second keep-alive has no effect because core and
		// maximum sizes are equal and core timeout is not enabled.
		mThreadPool = new ThreadPoolExecutor(5, 5, 300, TimeUnit.SECONDS, workQueue, factory);
		
	}
	
	/**
	 * Later calls, even with another context, keep the first instance.
	 */
	public static void init(Context context) {
		synchronized (lock) {
			if( singleton == null) {
				singleton = new PiPiImageFileManager(context);
			}
		}
	}
	
	public static PiPiImageFileManager getInstance() {
		return singleton;
	}
	
	public static boolean isUiThread() {
		return Thread.currentThread().equals(Looper.getMainLooper().getThread());
	}
	
	/**
	 * A null URL or a full queue answers the callback synchronously with nulls. Otherwise the
	 * result arrives later on the main thread. Returns null only for a null URL.
	 */
	public PiPiImageTask requestImage(final String url, final boolean isHeader, final ImageFileCallback callback) {
		Log.d(TAG, "request Immage url = [" + url + "] ");
		PiPiImageTask task = null;
		if( url == null) {
			callback.onFileLoaded(null, null);
		} else {
			task = new PiPiImageTask();
			try {
				mThreadPool.submit(new LoadFileTask(url, mCache, new LoadImageCallback() {
					@Override
					public void onImageLoaded(PiPiMultiMediaObject object, String type) {
						// A null object from the disk lookup counts as a miss and falls back to a
						// network download.
						if( object != null) {
							callback.onFileLoaded(object, type);
						} else {
							downloadImage(url, 
										isHeader, 
										callback);
						}
					}
				}, isHeader));
			} catch (RejectedExecutionException e) {
                e.printStackTrace();
                callback.onFileLoaded(null, null);
			}
		}
		
		return task;
	}
	
	/**
	 * The content-type header is tried in lower case, then capitalized, and defaults to image/png.
	 * For example, a response with neither header is cached and decoded as image/png. On failure
	 * the callback gets a null object and an empty type.
	 */
	private void downloadImage(final String url, final boolean isHeader, final ImageFileCallback callback) {
		Log.d(TAG, " download image for url [ " + url + "]");
            AsyncHttpMethod.requestByGet(url, null, new CallBack() {
                @Override
                public void success(PiPiHttpTask piPiHttpTask, byte[] data, HashMap<String, String> headers, PiPiResult result) {
                    PiPiMultiMediaObject object = null;
                    String type  = "";
                    if (result.isSucceeded() == true) {
                        Log.d(TAG, " donwload image succeedfor url [ " + url + "]");
                        if (headers != null) {
                            type = headers.get("content-type");
                            if (type == null) {
                                type = headers.get("Content-Type");
                            }
                        }
                        if (type == null) {
                            type = "image/png";
                        }
                        try {
                            // Saving runs on the pool, so decoding below does not wait for the
                            // disk write. If the pool is full, the image is still delivered but
                            // not cached.
                            mThreadPool.submit(new SaveFileTask(url, type, data, mCache, null));
                        } catch (RejectedExecutionException e) {
                            e.printStackTrace();
                        }
                        object = PiPiMultiMediaFactory.create(mContext, type, data, isHeader);
                    }
                    callback.onFileLoaded(object, type);
                }
            });

	}

	/**
	 * Copies the stream into memory in 1024-byte chunks. Returns null if reading throws, and
	 * leaves closing the input stream to the caller.
	 */
	private byte[] readFromString(InputStream is)  {
		byte[] tmpbuffer = new byte[1024];
		int n = 0;
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream(); 
		byte[] data = null;
		try {
			while((n = is.read(tmpbuffer )) != -1) { 
			swapStream.write(tmpbuffer , 0 , n); 
			} 
			data = swapStream.toByteArray();
		} catch (Exception e) {
			Log.d(TAG, "Error Message = " + e.getMessage());
		} finally {
			try {
				swapStream.close();
			} catch (Exception e) {
				
			}
		}
		return data;
	}

	interface LoadImageCallback {
		void onImageLoaded(PiPiMultiMediaObject object, String type);
	}
	
	
	/**
	 * Read side of the disk cache. It keeps its result in object and mType so the main-thread
	 * handler can read them back from the message.
	 */
	class LoadFileTask implements Runnable {
		private DiskLruCache cache;
		
		private String mURL;
		
		LoadImageCallback mCallback;
		
		private PiPiMultiMediaObject object;
		
		private String mType;
		
		private boolean mIsHeader;

		public LoadFileTask(String url, DiskLruCache cache, LoadImageCallback callback, boolean isHeader) {
			this.mCallback = callback;
			this.mURL = url;
			this.cache = cache;
			mIsHeader = isHeader;
		}

		@Override
		public void run() {
			Log.d(TAG, "load file task for url[" + mURL + "]");
			DiskLruCache.Snapshot snapShot = null;
			InputStream istDataStream = null;
			InputStream istTypeStream = null;
			String type = "";
			byte[] data = null;
			// Any exception during lookup or reading is swallowed, so a broken entry behaves like
			// a miss. Both streams are still closed in the finally block.
			try {
				// Keys are the MD5 of the URL, the same key SaveFileTask writes under. A miss
				// leaves data null and type empty.
				snapShot = cache.get(MD5.getMD5(mURL));
				if( snapShot != null) {
					istDataStream = snapShot.getInputStream(CONTENT_INDEX_BINARY);
					data = readFromString(istDataStream);
					istTypeStream = snapShot.getInputStream(CONTENT_INDEX_TYPE);
					byte[] btype = readFromString(istTypeStream);
					type = new String(btype, "utf-8");
				}
			} catch (Exception e) {
			} finally {
				try {
					if( istDataStream!= null){
						istDataStream.close();
					}
				} catch (Exception e) {
				}
				try {
					if( istTypeStream!= null){
						istTypeStream.close();
					}
				} catch (Exception e) {
				}
			}
			// The factory is called even on a miss, with null data and an empty type. Its result
			// decides in requestImage whether to download.
			object = PiPiMultiMediaFactory.create(mContext, type, data, mIsHeader);
			mType = type;
			// Deliver the result on the main thread
			Message msg = Message.obtain();
			// The task itself is the message payload; handleMessage casts it back to read object
			// and mType.
			msg.obj = this;
			mHandler.sendMessage(msg);
			Log.d(TAG, "isUIThread" + isUiThread() + " name=" + Thread.currentThread().getName());
		}

	}
	
	/**
	 * Write side of the disk cache. It stores the downloaded bytes and the type string as one
	 * entry under the URL's MD5.
	 */
	class SaveFileTask implements Runnable {

		private DiskLruCache cache;
		
		private String mURL;
		
		private String mType;
		
		private byte[] mData;
		
		LoadImageCallback mCallback;

		public SaveFileTask(String url, String type, byte[] data, DiskLruCache cache, LoadImageCallback callback) {
			this.mCallback = callback;
			this.mURL = url;
			this.cache = cache;
			mType = type;
			mData = data;
		}

		@Override
		public void run() {
			OutputStream ostDataStream = null;
			OutputStream ostTypeStream = null;
			try {
				// commit is reached only after both values are written. Any exception skips commit
				// and flush and is printed; the finally block then closes whichever streams were
				// opened.
				DiskLruCache.Editor editor = cache.edit(MD5.getMD5(mURL));
				ostDataStream = editor.newOutputStream(CONTENT_INDEX_BINARY);
				ostDataStream.write(mData);
				ostTypeStream = editor.newOutputStream(CONTENT_INDEX_TYPE);
   				ostTypeStream.write(mType.getBytes("utf-8"));
				editor.commit();
				cache.flush();
                Log.d(TAG, "cache size"+cache.size());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if( ostDataStream != null ) {
						ostDataStream.close();
					}
				} catch (Exception e) {
				}
				try {
					if( ostTypeStream != null ) {
						ostTypeStream.close();
					}
				} catch (Exception e) {
				}
			}
		}

	}

	
}
