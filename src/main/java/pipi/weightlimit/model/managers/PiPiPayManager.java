/*
 * Sends an order to the payment endpoint and returns the token from the reply to the caller.
 * requestWechatPay serialises the order, adds a platform name derived from the PayPlatform value
 * and posts both through the inherited postURL. The anonymous Callback then reads the token from
 * the top-level token key.
 */
package pipi.weightlimit.model.managers;

import java.util.HashMap;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

/**
 * 支付用管理类
 */
public class PiPiPayManager extends PiPiManager {
	
	private static PiPiPayManager instance = null;
	private static Object lock = new Object();
	
	private final static String PATH_WECHAT_PAY = "";
	
	public static PiPiPayManager getInstance(){			
		
		synchronized (lock) {
			if(instance == null){
				instance = new PiPiPayManager();
			}
		}
		return instance;
	}
	
	public PiPiHttpTask requestWechatPay(PiPiOrder order, PayPlatform platform,PiPiWechatPayCallback callback){
		
		PiPiHttpTask task = null;
		// A null order fails at once through the callback, with a null task and a null token, and
		// nothing is sent.
		if(order == null){
			PiPiResult result = new PiPiResult();
			result.fail();
			if(callback != null){
				callback.callback(null, null, result);
			}
			
		}else{
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			params.put("order", order.toJSONObject());
			
			// Only PAY_PLATFORM_WECHAT maps to a name; any other value, including null, sends an
			// empty string.
			String platfromString = "";
			if (platform == PayPlatform.PAY_PLATFORM_WECHAT)
				platfromString = "wechat";
			params.put("platfrom", platfromString);
					
			task = super.postURL(PATH_WECHAT_PAY, params, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject data, PiPiResult result) {
					
					// optString returns an empty string, not null, when token is missing; a null
					// data throws inside the try and leaves the token null.
					if (result.isSucceeded()) {
						
						String tmpString = null;
						try{
							tmpString = data.optString("token");
						}catch (Exception e) {}
						
						if (callback != null) {
							callback.callback(task, tmpString, result);
						}
					} else if (callback != null) {
						callback.callback(task, null, result);
					}
				}
			});
		}
		return task;
	}
	
	public enum PayPlatform {
		PAY_PLATFORM_WECHAT
	}
	
	public interface PiPiWechatPayCallback {
		public void callback(PiPiHttpTask task, String token,
				PiPiResult result);
	}

}
