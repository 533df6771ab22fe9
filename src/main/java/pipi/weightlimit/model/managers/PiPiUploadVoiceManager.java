/*
 * Uploads an audio file through the inherited postAudio request and passes the caller the URL the
 * server returns for it. One shared instance is created lazily under a lock. uploadAudio builds
 * the form parameters and file map, and its anonymous Callback reads data.url from the JSON reply
 * before calling the caller's UploadAudioCallback.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiUploadVoiceManager extends PiPiManager {
	private static final String PATH = "http://api.app.example/upload/audio";
	private static PiPiUploadVoiceManager instance = null;
	
	private static Object lock = new Object();

	/**
	 * The null check sits inside the lock so that concurrent first calls create only one instance.
	 */
	public static PiPiUploadVoiceManager getInstance() {
		synchronized (lock) {
			if(instance == null) {
				instance = new PiPiUploadVoiceManager();
			}
		}
		
		return instance;
	}

	public PiPiHttpTask uploadAudio(String audioPath, final UploadAudioCallback callback) {
		HashMap<String, String> fileParams = new HashMap<String, String>();// 添加文件参数
		HashMap<String, Object> parameters = new HashMap<String, Object>();// 添加参数
		parameters.put("auth", "AUTH_TOKEN_PLACEHOLDER");
		// With an empty or null path no file entry is added, and the request still goes out with
		// only the auth parameter.
		if (!TextUtils.isEmpty(audioPath)) {
			fileParams.put("name", audioPath);
		}
		return super.postAudio(PATH, parameters, fileParams, new Callback() {

			@Override
			public void doCallback(PiPiHttpTask httpTask, JSONObject httpRespData, PiPiResult piPiResult) {
				// The URL stays empty when the request failed, the reply is null, or the data or
				// url key is missing, because any JSON exception is caught here.
				String audioUrl = "";

				if (piPiResult.isSucceeded()) {
					System.out.println("uploaAudio success --------"+String.valueOf(httpRespData));
					if(httpRespData != null) {
						try {
							JSONObject dataObj = httpRespData.getJSONObject("data");
							if(dataObj != null) {
								audioUrl = dataObj.getString("url");
							}
						} catch (Exception e) {

						}
					}
				}

				// The caller is notified on failure as well as success, so it must check the
				// result before using the URL.
				if(callback != null) {
					callback.callback(piPiResult, audioUrl);
				}
			}
		});
	}
	
	/**
	 * 
	 *
	 * Function:音频上传回调
	 *
	 */
	public interface UploadAudioCallback
	{
		/**
		 * 
		 * @param result
		 * @param audioUrl
		 */
		public void callback(PiPiResult result, String audioUrl);
	}
}
