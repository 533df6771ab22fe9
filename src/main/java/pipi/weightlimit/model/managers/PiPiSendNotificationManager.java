/*
 * Posts a notice for a class to the notice-create endpoint and reports only the server's result.
 * requestSendNotification adds class_id and the notice's JSON, as announcement, when each is
 * present. It then forwards the PiPiResult to the callback without reading the reply body.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

/**
 * 发送通知的管理类
 */
public class PiPiSendNotificationManager extends PiPiManager {

	/**
	 * Single shared manager, created lazily by getInstance under lock.
	 */
	private static PiPiSendNotificationManager instance = null;
	private static Object lock = new Object();

	// 发送通知接口
	private static final String PATH = "http://api.fitapp.example/classes/notice/create";

	public static PiPiSendNotificationManager getInstance() {

		synchronized (lock) {
			if (instance == null) {
				instance = new PiPiSendNotificationManager();
			}
		}
		return instance;
	}

	public PiPiHttpTask requestSendNotification(String classID, PiPiNotice note,
			final PiPiSendNotificationCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Missing values are left out rather than sent empty, so a call with neither still posts
		// an empty parameter map.
		if (!TextUtils.isEmpty(classID)) {
			params.put("class_id", classID);
		}
		if (note != null) {
			params.put("announcement", note.toJSONObject());
		}

		PiPiHttpTask task = super.postURL(PATH, params, new Callback() {

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data,
					PiPiResult result) {

				// Only the result is passed on; the reply data is ignored.
				if (callback != null) {
					callback.callback(result);
				}
			}
		});

		return task;

	}

	public interface PiPiSendNotificationCallback {

		public void callback(PiPiResult result);
	}

}
