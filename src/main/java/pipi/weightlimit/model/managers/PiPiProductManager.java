/*
 * Fetches product lists and product details from the mall backend, and turns a purchase reply into
 * a PiPiOrder built on the client. Each request method posts through the inherited postURL, parses
 * the JSON reply inside an anonymous Callback and returns the task. The list requests pass null
 * parameters, the detail request sends a product_id, and buying sends one serialised shopping-cart
 * item. Parsing swallows exceptions, so callers receive partial or empty data rather than errors.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiAddress;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.data.PiPiShoppingcartItem;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiProductManager extends PiPiManager {
	
	/**
	 * Single shared manager, created lazily by getInstance under lock.
	 */
	private static PiPiProductManager instance = null;
	private static Object lock = new Object();

	private static final String PATH_PRODUCT = "http://api.fitapp.example/mall/product/list";
	private static final String PATH_BUY_PRODUCT = "http://api.fitapp.example/";
	private static final String PATH_PRODUCT_DETAIL = "http://api.fitapp.example/product/detail";
	
	public static PiPiProductManager getInstance()
	{
		synchronized(lock)
        {
            if(instance == null)
                instance = new PiPiProductManager();
        }
        return instance;
	}
	
	// 获取商品详情
	public PiPiHttpTask requestProductDetail(String productID, ProductDetailCallback callback) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		// An empty productID is simply left out, and the request is still sent without product_id.
		if (!TextUtils.isEmpty(productID)) {
			params.put("product_id", productID);
		}
		PiPiHttpTask task = super.postURL(PATH_PRODUCT_DETAIL, params, new Callback() {

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data,
					PiPiResult result) {

				PiPiProduct product = null;
				// product stays null unless the request succeeded and data.product exists; the
				// callback is called in every case.
				if (result.isSucceeded() && (data != null)) {

					JSONObject dataJsnoObj = data.optJSONObject("data");
					if (dataJsnoObj != null) {
					
						JSONObject tmpObject = dataJsnoObj.optJSONObject("product");

						if (tmpObject != null)
							product = PiPiProduct.parse(tmpObject);
					}
				}

				if (callback != null) {
					callback.callback(task, product, result);
				}
			}
		});

		return task;
	}

	// 获取商品列表
	public PiPiHttpTask requestProductList(ProductListCallback callback) {

		// The list request passes null instead of a parameter map.
		PiPiHttpTask task = super.postURL(PATH_PRODUCT, null, new Callback() {

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data,
					PiPiResult result) {

				if (result.isSucceeded()) {

					// Products come from data.products. If data or products is missing, the
					// resulting exception leaves the list empty; if one element fails, only the
					// products before it are kept.
					ArrayList<PiPiProduct> products = new ArrayList<PiPiProduct>();
					try {

						JSONArray tmpArray = data.optJSONObject("data").optJSONArray("products");

						for (int i = 0; i < tmpArray.length(); i++) {
							JSONObject tmpObject = tmpArray.getJSONObject(i);
							PiPiProduct product = PiPiProduct.parse(tmpObject);
							products.add(product);
						}
					} catch (Exception e) {
					}

					if (callback != null) {
						callback.callback(task, products, result);
					}
				} else if (callback != null) {
					// On failure the callback gets a new empty list, so callers never receive null
					// from this method.
					callback.callback(task, new ArrayList<PiPiProduct>(), result);
				}
			}
		});

		return task;
	}
	
	// 获取首页商品列表
	public PiPiHttpTask requestIndexProductList(ProductListCallback callback) {

		// Uses the same endpoint, the same null parameters and the same parsing as
		// requestProductList, so both methods deliver the same products.
		PiPiHttpTask task = super.postURL(PATH_PRODUCT, null, new Callback() {

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject data,
					PiPiResult result) {

				if (result.isSucceeded()) {

					ArrayList<PiPiProduct> products = new ArrayList<PiPiProduct>();
					try {

						JSONArray tmpArray = data.optJSONObject("data").optJSONArray("products");

						for (int i = 0; i < tmpArray.length(); i++) {
							JSONObject tmpObject = tmpArray.getJSONObject(i);
							PiPiProduct product = PiPiProduct.parse(tmpObject);
							products.add(product);
						}
					} catch (Exception e) {
					}

					if (callback != null) {
						callback.callback(task, products, result);
					}
				} else if (callback != null) {
					callback.callback(task, new ArrayList<PiPiProduct>(), result);
				}
			}
		});

		return task;
	}
	
	
	public PiPiHttpTask requestBuyProduct(PiPiShoppingcartItem shoppingcartItem, BuyProductCallback callback) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		// A null shoppingcartItem throws inside the try, and the request is then sent without
		// shopping_cart_item.
		try {
			params.put("shopping_cart_item", shoppingcartItem.toJSONObject());
		} catch (Exception e) {
		}

		PiPiHttpTask task = super.postURL(PATH_BUY_PRODUCT, params,
				new Callback() {

					@Override
					public void doCallback(PiPiHttpTask task, JSONObject data,
							PiPiResult result) {

						// The callback is invoked only when the result succeeded; a failed result
						// produces no callback.
						if (result.isSucceeded()) {

							// Builds the order on the client from the reply. The echoed
							// shopping_cart_item becomes a one-element item list, money_sum,
							// original_money and discount_ammount become the totals, and address
							// becomes the delivery address. Each field is read in its own try, so
							// one bad field does not stop the others.
							PiPiOrder order = new PiPiOrder();
							
							try {
								JSONObject tmJsonObject = data.optJSONObject("shopping_cart_item");
								PiPiShoppingcartItem shoppingcartItem = PiPiShoppingcartItem.parse(tmJsonObject);
								ArrayList<PiPiShoppingcartItem> shoppingcartItems = new ArrayList<PiPiShoppingcartItem>();
								shoppingcartItems.add(shoppingcartItem);
								order.setmShoppingcartItems(shoppingcartItems);
							} catch (Exception e1) {
							}
							try {
								// optInt yields 0 for a missing or non-numeric field, so an absent
								// amount becomes zero.
								int money = data.optInt("money_sum");
								order.setmMoneySum(money);
							} catch (Exception e1) {
							}
							try{
								int originalMoney = data.optInt("original_money");
								order.setmOriginalMoneySum(originalMoney);
							}catch(Exception e){
								
							}
							try{
								int discountMoney = data.optInt("discount_ammount");
								order.setmDiscountAmmount(discountMoney);
								
							}catch(Exception e){
								
							}
							
							try {
								JSONObject addressJsonObject = data.optJSONObject("address");
								PiPiAddress address = PiPiAddress.parse(addressJsonObject);
								order.setmAddress(address);
							} catch (Exception e1) {
							}
							
							
							if (callback != null) {
								callback.callback(task, order, result);
							}
						}
					}
				});

		return task;
	}
	

	/**
	 * Receives the parsed products; the methods here never pass a null list.
	 */
	public interface ProductListCallback {

		public void callback(PiPiHttpTask task, ArrayList<PiPiProduct> product,
				PiPiResult result);
	}
	
	public interface ProductDetailCallback{
		public void callback(PiPiHttpTask task, PiPiProduct product, 
				PiPiResult result);
	}
	
	/**
	 * Receives the order assembled from a successful buy reply.
	 */
	public interface BuyProductCallback {

		public void callback(PiPiHttpTask task, PiPiOrder order,
				PiPiResult result);
	}

}
