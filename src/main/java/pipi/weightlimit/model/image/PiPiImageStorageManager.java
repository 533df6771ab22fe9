/*
 * Keeps a disk cache of downloaded images in the PATH folder under external storage, naming each
 * file by the MD5 of its url, plus a url-to-path map that is mirrored to table.dat as JSON. The
 * singleton loads that map on its first getInstance call, and init must run before getImage so the
 * decode step has a Context. addImage records the mapping and rewrites the table on the caller's
 * thread, but writes the image bytes on a new thread. getImage reads the file on a new thread,
 * posts the bytes to the main looper, decodes them there and hands the result to the caller.
 */
package pipi.weightlimit.model.image;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.utils.MD5;
import pipi.weightlimit.utils.PiPiFile;

/*
管理缓存图片

缓存文件放在 Environment.getExternalStorageDirectory().getPath() + "/pipifit/Avatars/"文件夹中
映射文件table.dat在该目录的根目录

table.dat的json格式：
{
	items:[{url:url, filename:name},{url:url, filename:name}]
}
*/
public class PiPiImageStorageManager {

	private static final String PATH = "/pipifit/Avatars/";
	private static final String TABLE_NAME = "table.dat";
    private static PiPiImageStorageManager instance = null;
	private static Object lock = new Object();
	private static Context context;
	
    /**
     * Values stored by addImage are full paths (directory plus MD5 name), not bare file names.
     */
    private HashMap<String, String> mTable = new HashMap<String, String>();                     // url --> 文件名
    																							// 的映射

	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			LoadFileTask task = (LoadFileTask)msg.obj;
			task.doCallback();
		}
	};
	
    private PiPiImageStorageManager() {
    }

    public static void init(Context _context) {
    	context = _context;
	}
    
    /**
     * The lock only guards creation; the first caller also reads table.dat synchronously on its
     * own thread.
     */
    public static PiPiImageStorageManager getInstance() {
        synchronized (lock) {
            if(instance==null){
            	instance = new PiPiImageStorageManager();
            	instance.mTable = new HashMap<String, String>();
                instance.loadTable();
            }
        }
        return instance;
    }
    

	/*
	增加一个img, 新图片会覆盖原来的图片
	返回：写入的文件路径, null 表示失败
	*/
    public String addImage(String url, byte[] data) {

    	String ret = null;
    	// An empty url or null data returns null before storage is touched.
    	if (TextUtils.isEmpty(url) || data == null) return ret;

    	String state = Environment.getExternalStorageState();
    	// Also returns null unless external storage is mounted and reports itself as emulated.
    	if (!state.equals(Environment.MEDIA_MOUNTED)) return ret;
    	if (!Environment.isExternalStorageEmulated()) return ret;
    	
    	String path = Environment.getExternalStorageDirectory().getPath();  
    	path += PATH;
    	File destDir = new File(path);
    	if (!destDir.exists()) destDir.mkdirs();
    	// The same url always yields the same file name, so adding it again overwrites the earlier
    	// image in place.
    	ret = path + MD5.getMD5(url);
    	mTable.put(url, ret);
    	
    	// The write runs on its own thread, so the returned path may not exist yet when this
    	// method returns, even though the table below is already saved.
    	saveFile(ret, data);
    	saveTable();
    	
        return ret;
    }
    
    /*
    根据url找到图片，异步回调
    */
    public void getImage(String url, final LoadImageCallback callback)
    {
    	// An empty url returns without ever invoking the callback.
    	if (TextUtils.isEmpty(url)) return;

    	String path = Environment.getExternalStorageDirectory().getPath();  
    	path += PATH;
    	// The path is rebuilt from the url rather than looked up in mTable, so a file left on disk
    	// is found even when the table has no entry for it.
    	String filename = path + MD5.getMD5(url);
        LoadFileTaskCallback cb = new LoadFileTaskCallback() {
			@Override
			public void callback(byte[] data) {
				// A missing or unreadable file gives null data, and the caller receives null.
				PiPiMultiMediaObject ret = null;
				if (data != null) {
	    			// Bytes are always labelled image/png, which routes them to PiPiMemoryImage,
	    			// and they are never marked as a header, so no corner rounding happens here.
	    			ret = PiPiMultiMediaFactory.create(context, "image/png", data, false);
				}
				if (callback != null) {
					callback.callback(ret);
				}	
			}
		};
		
		loadFile(filename, cb);
    }
    
    public interface LoadImageCallback
    {
    	public void callback(PiPiMultiMediaObject obj);
    }
    
    /*
    删除一个img
    */
    public void remove(String url)
    {
    	String path = Environment.getExternalStorageDirectory().getPath();  
    	path += PATH;
    	String filename = path + MD5.getMD5(url);
		// The file is deleted on its own thread, so it may still exist when this returns. The
		// entry is dropped from mTable.
		mTable.remove(url);
		saveTable();
		RemoveFileTask task = new RemoveFileTask(filename);
		new Thread(task).start();
    }
    
    /*
    判断是否有相应的url
    */
    public boolean hasURL(String url)
    {
    	if (TextUtils.isEmpty(url)) return false;
    	return mTable.containsKey(url);
    }

    /*
    保存映射表
    */
    private void saveTable() {
    	// Rebuilds the whole file from mTable on each call, in the form
    	// {"items":[{"url":...,"filename":...}]}; if building the JSON throws, data stays null and
    	// the old file is left as it was.
    	String path = Environment.getExternalStorageDirectory().getPath();
    	path += PATH;
    	String filename = path + TABLE_NAME;
    	byte[] data = null;
    	JSONArray tmpArray;
    	JSONObject object = new JSONObject();
    	tmpArray = new JSONArray();
    	try {
	    	object.put("items", tmpArray);
	    	Iterator<Map.Entry<String, String>> iter = mTable.entrySet().iterator();
	    	while (iter.hasNext()) {
	    		Map.Entry<String, String> entry = iter.next();
	    		String key = entry.getKey();
	    		String val = entry.getValue();
	        	JSONObject tmpObject = new JSONObject();
	        	tmpObject.put("url", key);
	        	tmpObject.put("filename", val);
	        	tmpArray.put(tmpObject);
	        }
	    	data = object.toString().getBytes("utf-8");
		} catch (Exception e) {
		}
    	if (data != null) {
    		PiPiFile.saveFile(filename, data);
		}
    }
    
    /*
    加载映射表
    */
    private void loadTable() {
    	// A missing file leaves the table empty. Entries with an empty url or filename are
    	// skipped, and if "items" is absent or the text is not JSON, the exception is swallowed
    	// and only entries read before it remain.
    	String path = Environment.getExternalStorageDirectory().getPath();
    	path += PATH;
    	String filename = path + TABLE_NAME;
    	byte[] data = null;
    	data =	PiPiFile.loadFile(filename);
    	if (data == null) return;
    	
    	try {
			String str = new String(data, "utf-8");
			JSONObject object = new JSONObject(str);
			JSONArray tmpArray = object.optJSONArray("items");
			for (int i = 0; i < tmpArray.length(); i++) {
				JSONObject tmpObject = tmpArray.getJSONObject(i);
				String url = tmpObject.optString("url");
				String cachedName = tmpObject.optString("filename");
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cachedName))
				{
					mTable.put(url, cachedName);
				}
			}
		} catch (Exception e) {
		}
    }
    
    /**
     * Each call starts its own thread, so two writes to the same path finish in no fixed order.
     */
    private void saveFile(String filename, byte[] data) {
    	
    	SaveFileTask task = new SaveFileTask(filename, data);
		new Thread(task).start();

    }

    private class SaveFileTask implements Runnable {

    	private String mFileName;
		private byte[] mData;
    	private SaveFileTask(String filename, byte[] data) {

    		mFileName = filename;
    		mData = data;
    	}

    	@Override
    	public void run() {
    		PiPiFile.saveFile(mFileName, mData);
    	}
    }
	
	private interface LoadFileTaskCallback
	{
		public void callback(byte[] data);
	}

    private void loadFile(String filename, LoadFileTaskCallback callback) {
    	
    	LoadFileTask task = new LoadFileTask(filename, callback);
		new Thread(task).start();

    }

	
    /**
     * data is filled on the worker thread in run and read on the main thread in doCallback, after
     * the message hand-off.
     */
    public class LoadFileTask implements Runnable {

		private LoadFileTaskCallback mCallback;
    	private String mFileName;
		private byte[] data;
    	private LoadFileTask(String filename, LoadFileTaskCallback callback) {

    		mFileName = filename;
    		mCallback = callback;
    	}

    	@Override
    	public void run() {
    		data = PiPiFile.loadFile(mFileName);
    		Message msg = Message.obtain();
    		// The task itself travels as the message object so the handler can call its
    		// doCallback.
    		msg.obj = this;
    		mHandler.sendMessage(msg);
    	}
    	
    	public void doCallback()
    	{
    		if (mCallback != null)
    		{
    			mCallback.callback(data);
    		}	    		
    	}
    }	

    public class RemoveFileTask implements Runnable {

    	private String mFileName;
		
    	private RemoveFileTask(String filename) {

    		mFileName = filename;
    	}

    	@Override
    	public void run() {
    		PiPiFile.removeFile(mFileName);
    	}
    }	
}
