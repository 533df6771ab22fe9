/*
 * Builds order requests for the shop backend and turns their JSON replies into PiPiOrder objects
 * or order lists that it hands to caller-supplied callbacks. Each request method fills a HashMap
 * of form parameters and passes it, with an endpoint constant and an anonymous Callback, to the
 * inherited postURL, then returns the resulting task. The reply is parsed inside that Callback.
 * The prepare and confirm calls wrap one product as a shopping-cart item with count 1, and both
 * read the order from data.order of the reply. All callers share the one manager that getInstance
 * creates under a lock on first use.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

/**
 * 订单功能管理类
 */
public class PiPiOrderManager extends PiPiManager {

	/**
	 * Single shared manager, created lazily by getInstance.
	 */
	private static PiPiOrderManager instance = null;
	/**
	 * Monitor for getInstance, so that two threads calling it at once still end up with one
	 * instance.
	 */
	private static Object lock = new Object();

	// 生成订单
	private static final String PATH_GENERATE_ORDER = "";
	// 预览订单(购买商品，用于生成订单)
	private static final String PATH_ORDER_PREPARE = "http://api.fitapp.example/order/prepare";
	// 预览订单（购买商品，用于付款）
	private static final String PATH_ORDER_CONFIRM = "http://api.fitapp.example/order/confirm";
	// 用户订单列表
	private static final String PATH_ORDER_LIST = "http://api.fitapp.example/order/list";
	// 用户订单详情
	private static final String PATH_ORDER_DETAIL = "http://api.fitapp.example/order/detail";
	private static final String PATH_ORDER_CANCEL = "http://api.fitapp.example/order/cancel";

	/**
	 * Both the null check and the first assignment happen inside synchronized(lock), so concurrent
	 * first calls cannot create two managers; every later call still takes the lock.
	 */
	public static PiPiOrderManager getInstance()
    {
        synchronized(lock)
        {
            if(instance == null)
                instance = new PiPiOrderManager();
        }
        return instance;
    }
	
	/** 预览购买商品信息
	 *  name 收件人姓名
	 *  mobile 收件人电话
	 *  BuyForMe 是否 为自己买商品（评估人）
	 *  product 需要购买的商品，仅为一个单件商品
	 *  callback 回调
	 */
	public PiPiHttpTask requestPrepareOrder(String name, String mobile,boolean BuyForMe, PiPiProduct product, PrepareProductCallback callback) {
		
		PiPiHttpTask task = null;
		// A null product returns a null task and the callback is never invoked, so callers must
		// treat a null return as "no request sent".
		if (product == null) return task;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// uid is sent only when isMe accepts the current user's own ID; a current user must be set
		// before this runs, since getUser() is dereferenced directly.
		if(PiPiCurrentUserManager.getInstance().isMe(PiPiCurrentUserManager.getInstance().getUser().getID()))
			params.put("uid", PiPiCurrentUserManager.getInstance().getUser().getID());
		
		// An empty or null name or mobile is left out of the request rather than sent as a blank
		// value.
		if (!TextUtils.isEmpty(name)) {
			params.put("user_name", name);
		}
		if (!TextUtils.isEmpty(mobile)) {
			params.put("mobile", mobile);
		}
		
		// buy_for_me is sent in every request, boxed as a Boolean in the map.
		params.put("buy_for_me", BuyForMe);
		
		// The item sent has the shape product:{id}, spec:{id}, count:1; a product with ID p and
		// spec ID s becomes {"product":{"id":p},"spec":{"id":s},"count":1}.
		JSONObject shoppingCartItemJSON = new JSONObject();
		JSONObject productJSON = new JSONObject();
		JSONObject specJSON = new JSONObject();
		if (product != null)
			try {
				productJSON.put("id", product.getID());
			} catch (Exception e) {
			}
		
		try {
			// Without a spec, specJSON stays an empty object but is still attached, so the server
			// receives spec:{}.
			if (product.getmSpec() != null) {
				specJSON.put("id", product.getmSpec().getID());
			}
		} catch (Exception e) {

		}

		if (productJSON != null)
			try {
				shoppingCartItemJSON.put("product", productJSON);
			} catch (Exception e) {
			}
		if (specJSON != null)
			try {
				shoppingCartItemJSON.put("spec", specJSON);
			} catch (Exception e) {

			}
		
		try {
			// The quantity is fixed at one because this path buys a single item.
			shoppingCartItemJSON.put("count", 1);
		} catch (Exception e) {
		}
		
		// The nested JSONObject is stored in the map as an object; how postURL serialises it is
		// left to the base manager.
		params.put("shoppingcart_item", shoppingCartItemJSON);
		
		task = super.postURL(PATH_ORDER_PREPARE, params, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data, PiPiResult result) {

				PiPiOrder order = null;
				// The callback fires whether the request succeeded or failed; order stays null on
				// failure, on a null body, or when data or data.order is missing, so callers must
				// check both result and order.
				if (result.isSucceeded() && (data != null)) {

					JSONObject dataJObj = data.optJSONObject("data");
					if (dataJObj != null) {

						JSONObject tmpObject = dataJObj.optJSONObject("order");
						if (tmpObject != null)
							order = PiPiOrder.parse(tmpObject);
					}
				}
				
				if (callback != null) {
					callback.callback(task, order, result);
				}
			}
		});
		
		return task;
	}
	
	// 确认购买商品信息
	public PiPiHttpTask requestConfirmOrder(String name, String mobile, String remark ,boolean BuyForMe, PiPiProduct product, PrepareProductCallback callback) {
		
		// Sends the same request shape as requestPrepareOrder plus an optional message, posted to
		// the confirm endpoint; a null product again returns null without calling back.
		PiPiHttpTask task = null;
		if (product == null) return task;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		if(PiPiCurrentUserManager.getInstance().isMe(PiPiCurrentUserManager.getInstance().getUser().getID()))
			params.put("uid", PiPiCurrentUserManager.getInstance().getUser().getID());
		
		if (!TextUtils.isEmpty(name)) {
			params.put("user_name", name);
		}
		if (!TextUtils.isEmpty(mobile)) {
			params.put("mobile", mobile);
		}
		
		if(!TextUtils.isEmpty(remark)){
			// The remark is sent under the key message, and only when it is non-empty.
			params.put("message", remark);
		}
		
		params.put("buy_for_me", BuyForMe);
		
		JSONObject shoppingCartItemJSON = new JSONObject();
		JSONObject productJSON = new JSONObject();
		JSONObject specJSON = new JSONObject();
		
		try {
			productJSON.put("id", product.getID());
		} catch (Exception e) {
		}
		
		// getmSpec() is dereferenced inside the try, so for a product without a spec the exception
		// is caught and spec is sent as an empty object, the same outcome as the explicit check in
		// requestPrepareOrder.
		try {
			specJSON.put("id", product.getmSpec().getID());

		} catch (Exception e) {

		}

		try {
			shoppingCartItemJSON.put("product", productJSON);
		} catch (Exception e) {
		}
		
		try {
			shoppingCartItemJSON.put("spec", specJSON);
		} catch (Exception e) {

		}
		try {
			shoppingCartItemJSON.put("count", 1);
		} catch (Exception e) {
		}
		
		params.put("shoppingcart_item", shoppingCartItemJSON);
		
		task = super.postURL(PATH_ORDER_CONFIRM, params, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data, PiPiResult result) {

				PiPiOrder order = null;
				// Parsed the same way as in requestPrepareOrder: data.order on success, otherwise
				// null.
				if (result.isSucceeded() && (data != null)) {

					JSONObject dataJObj = data.optJSONObject("data");
					if (dataJObj != null) {

						JSONObject tmpObject = dataJObj.optJSONObject("order");
						if (tmpObject != null)
							order = PiPiOrder.parse(tmpObject);
					}
				}
				
				if (callback != null) {
					callback.callback(task, order, result);
				}
			}
		});
		
		return task;
	}
	
	
	// 生成订单
	public PiPiHttpTask requestGenerateOrder(PiPiOrder order, PiPiGenerateOrderCallback callback){
		
		PiPiHttpTask task = null;
		// A null order is reported through the callback as a failed result with a null task and a
		// null order, and the method returns null without sending anything.
		if(order == null){
			PiPiResult result = new PiPiResult();
			result.fail();
			if(callback != null){
				callback.callback(null, null, result);
			}
			
		}else{
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			// The whole order is serialised with toJSONObject and sent under the single key order.
			params.put("order", order.toJSONObject());
					
			task = super.postURL(PATH_GENERATE_ORDER, params, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject data, PiPiResult result) {
					
					// Unlike the prepare and confirm replies, the order is read from the top-level
					// order key, not data.order; any exception, including one from a null data,
					// leaves order null but still passes on the server's result.
					if (result.isSucceeded()) {
						
						PiPiOrder order = null;
						try{
							order = PiPiOrder.parse(data.optJSONObject("order"));					
						}catch(Exception e){} 
						
						if (callback != null) {
							callback.callback(task, order, result);
						}
					} else if (callback != null) {
						callback.callback(task, null, result);
					}
				}
			});
		}
			
		
		return task;
	}
	
	/** 获取用户订单列表
	 * 
	 * @param callback
	 * 
	 * 回调包括
	 * orderlist 订单列表
	 * pageIndex 页面id
	 */
	public PiPiHttpTask requestOrderList(PiPiOrderListCallback callback){
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The list is requested for the current user, so getUser() must return a user here.
		params.put("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
				
		PiPiHttpTask task = super.postURL(PATH_ORDER_LIST, params, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data, PiPiResult result) {
				
				if (result.isSucceeded()) {
					
					// Orders come from data.orders. An exception part way through stops parsing
					// and keeps the orders already added: with three orders where the second
					// throws, one order is returned.
					ArrayList<PiPiOrder> orderlist = new ArrayList<PiPiOrder>();
					
					try {

						JSONObject dataJsnoObj = data.optJSONObject("data");
						if (dataJsnoObj != null) {
							JSONArray tmpArray = dataJsnoObj.optJSONArray("orders");

							for (int i = 0; i < tmpArray.length(); i++) {
								JSONObject tmpObject = tmpArray.getJSONObject(i);
								PiPiOrder order = PiPiOrder.parse(tmpObject);
								orderlist.add(order);
							}
						}
					}catch(Exception e){}
					
					// pageIndex stays 0 when data is null, and optInt also yields 0 when
					// page_index is absent or not a number.
					int pageIndex = 0;
					try{
						pageIndex = data.optInt("page_index");
					}catch(Exception e){}
					
					if (callback != null) {
						callback.callback(task, orderlist, pageIndex, result);
					}
				} else if (callback != null) {
					// On failure the callback still gets an empty list and page 0 rather than
					// null.
					callback.callback(task, new ArrayList<PiPiOrder>(), 0, result);
				}
			}
		});
		
		return task;
	}
	
	/** 
	 * 用户订单详情
	 * 参数是orderID，返回这个订单的详细信息
	 */
	public PiPiHttpTask requestOrderDetail(String orderID, PiPiOrderListCallback callback){
		
		PiPiHttpTask task = null;
		
		// An empty or null orderID fails at once through the callback, with a null list and page
		// 0, and the method returns a null task.
		if(TextUtils.isEmpty(orderID)){
			
			PiPiResult result = new PiPiResult();
			result.fail();
			
			if (callback != null) {
				callback.callback(task, null, 0, result);
			}
			
		}else{
		
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("order_id", orderID);
			task = super.postURL(PATH_ORDER_DETAIL, params, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject data, PiPiResult result) {
					
					// The reply is read as a list from data.orders, exactly as in
					// requestOrderList, and is reported through PiPiOrderListCallback with the
					// page index fixed at 0.
					if (result.isSucceeded()) {
					
						ArrayList<PiPiOrder> orderList = new ArrayList<PiPiOrder>();
						
						try {

							JSONObject dataJsnoObj = data.optJSONObject("data");
							if (dataJsnoObj != null) {
								JSONArray tmpArray = dataJsnoObj.optJSONArray("orders");

								for (int i = 0; i < tmpArray.length(); i++) {
									JSONObject tmpObject = tmpArray.getJSONObject(i);
									PiPiOrder order = PiPiOrder.parse(tmpObject);
									orderList.add(order);
								}
							}
						}catch(Exception e){}
					
						int pageIndex = 0;	
						if (callback != null) {
							callback.callback(task, orderList, pageIndex, result);
						}
					} else if (callback != null) {
						callback.callback(task, new ArrayList<PiPiOrder>(), 0, result);
					}
				}
			});
		}
		
		return task;
	}
	
	/** 
	 * 用户订单取消
	 * 参数是orderID，返回成功与否
	 */
	public PiPiHttpTask requestOrderCancel(String orderID, CancelOrderCallback callback){
		
		PiPiHttpTask task = null;
		
		// An empty or null orderID fails at once through the callback, and no request is sent.
		if(TextUtils.isEmpty(orderID)){
			
			PiPiResult result = new PiPiResult();
			result.fail();
			
			if (callback != null) {
				callback.callback(task, result);
			}
			
		}else{
		
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("order_id", orderID);
			task = super.postURL(PATH_ORDER_CANCEL, params, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject data, PiPiResult result) {
					
					if (result.isSucceeded()) {
						
					}
					
					// The callback receives only the server's result; no reply data is read.
					if (callback != null) {
						callback.callback(task, result);
					}
				}
			});
		}
		
		return task;
	}
	

	/**
	 * Receives the order parsed from a prepare or confirm reply, or null when none could be
	 * parsed.
	 */
	public interface PrepareProductCallback {
		public void callback(PiPiHttpTask task, PiPiOrder order,
				PiPiResult result);
	}
	public interface PiPiGenerateOrderCallback {
		public void callback(PiPiHttpTask task, PiPiOrder order, PiPiResult result);
	}
	
	public interface PiPiOrderDetailCallback{

		public void callback(PiPiHttpTask task, PiPiOrder order,
				PiPiResult result);
	}
	
	/**
	 * Receives the parsed orders and the reply's page index; on failure the list is empty, or null
	 * when requestOrderDetail rejects an empty ID.
	 */
	public interface PiPiOrderListCallback {
		public void callback(PiPiHttpTask task, ArrayList<PiPiOrder> orderlist, int pageIndex,
				PiPiResult result);
	}
	public interface CancelOrderCallback {
		public void callback(PiPiHttpTask task, PiPiResult result);
	}

}
