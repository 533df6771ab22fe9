/*
 * Fetches payment configuration for an order. requestPayData posts order_id, left out when empty,
 * to a fixed absolute URL that is not joined to getBase(). On success it parses data.config with
 * PiPiWxConfig.Parse, then passes the result and that config to the caller's listener. The config
 * is null when the request fails or either object is missing. The manager is a lock-guarded,
 * lazily created singleton.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiWxConfig;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiWXPayManager extends PiPiManager
{
	private static PiPiWXPayManager instance = null;
	private static Object          lock     = new Object();
	/**
	 * Absolute URL, so this request does not depend on getBase().
	 */
	private static final String    PATH     = "https://api.app.example/payment/config";
	
	public static PiPiWXPayManager getInstance()
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new PiPiWXPayManager();
			}
		}
		return instance;
	}
	
	public static interface PiPiWxPayCallback
	{
		void callback(PiPiResult result, PiPiWxConfig config);
	}
	
	public PiPiHttpTask requestPayData(String orderID, final PiPiWxPayCallback callback)
	{
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(orderID))
		{
			parameters.put("order_id", orderID);
		}
		
		return super.postURL(PATH, parameters, new Callback()
		{
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject json, PiPiResult result)
			{
				PiPiWxConfig config = null;
				// Both checks are needed before reading, since json may be null even when the
				// result object exists.
				if (result.isSucceeded() && json != null)
				{
					JSONObject dataObj = json.optJSONObject("data");
					if (dataObj != null)
					{
						JSONObject configObj = dataObj.optJSONObject("config");
						if (configObj != null)
						{
							config = PiPiWxConfig.Parse(configObj);
						}
					}
				}
				
				if (callback != null)
				{
					callback.callback(result, config);
				}
			}
		});
	}
	
}
