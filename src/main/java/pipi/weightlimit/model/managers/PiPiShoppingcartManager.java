/*
 * Wraps the shopping-cart web calls: fetching the cart contents, and adding, modifying and
 * removing an item, each sent as a POST through the inherited postURL. Each request method returns
 * the PiPiHttpTask from postURL and reports through its own nested callback interface, called from
 * the anonymous Callback that postURL receives. Only the fetch reads the response body, turning
 * its "data" array into PiPiShoppingcartItem objects. getInstance hands out one shared instance,
 * created under a static lock on first use.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiShoppingcartItem;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiShoppingcartManager extends PiPiManager {

    // create instance
    private static PiPiShoppingcartManager instance = null;
    private static Object lock = new Object();

    private static final String PATH_SHOPPINGCART = "http://api.app.example/mall/shopping/cart";
    private static final String PATH_ADD_SHOPPINGCARTITEM = "";
    private static final String PATH_MODIFY_SHOPPINGCARTITEM = "";
    private static final String PATH_REMOVE_SHOPPINGCARTITEM = "http://api.app.example/mall/cart/del";

    public static PiPiShoppingcartManager getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new PiPiShoppingcartManager();
        }

        return instance;
    }

    /**
     * 请求购物车中的数据
     *
     * @param callback 结果回调
     * @return 当前任务
     */
    public PiPiHttpTask requestShoppingCarData(final PiPiShoppingCarCallback callback) {

        // The fetch passes null as its parameter map, so no request fields are sent.
        return super.postURL(PATH_SHOPPINGCART, null, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {
                // items starts empty and is always passed on, so on failure, a null body or a
                // missing "data" array the callback gets an empty list, never null.
                ArrayList<PiPiShoppingcartItem> items = new ArrayList<>();
                if (result.isSucceeded() && body != null) {
                    JSONArray tmpArray = body.optJSONArray("data");
                    if (tmpArray != null) {
                        for (int i = 0; i < tmpArray.length(); i++) {
                            // Items keep the server's order; for example, a "data" array of three
                            // objects yields a list of three items. optJSONObject yields null for
                            // an element that is not an object, and that null goes to
                            // PiPiShoppingcartItem.parse as is.
                            items.add(PiPiShoppingcartItem.parse(tmpArray.optJSONObject(i)));
                        }
                    }
                }
                if (callback != null) {
                    callback.callback(result, items);
                }
            }
        });
    }

    /**
     * 购物车中添加商品
     *
     * @param item     添加的商品数据
     * @param callback 结果回调
     * @return 当前任务
     */
    public PiPiHttpTask requestAddProduct(PiPiShoppingcartItem item, final PiPiAddShoppingcartItemCallback callback) {
        HashMap<String, Object> params = new HashMap<>();

        // item must be non-null because toJSONObject is called on it before any request is made;
        // the whole item is sent as one JSON object under "shopping_cart_item".
        params.put("shopping_cart_item", item.toJSONObject());

        return super.postURL(PATH_ADD_SHOPPINGCARTITEM, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {
                if (callback != null) {
                    // The add, modify and remove callbacks return the task together with the
                    // result and do not read the response body.
                    callback.callback(task, result);
                }
            }
        });
    }

    /**
     * 修改购物车中的商品
     *
     * @param item     修改的商品数据
     * @param callback 结果回调
     * @return 当前任务
     */
    public PiPiHttpTask requestModifyProduct(PiPiShoppingcartItem item, final PiPiModifyShoppingcartItemCallback callback) {
        HashMap<String, Object> params = new HashMap<>();

        // As with adding, item must be non-null, and it is sent as one JSON object under the same
        // "shopping_cart_item" key.
        params.put("shopping_cart_item", item.toJSONObject());

        return super.postURL(PATH_MODIFY_SHOPPINGCARTITEM, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {
                if (callback != null) {
                    callback.callback(task, result);
                }
            }
        });
    }

    /**
     * 删除购物车中的商品
     *
     * @param items    删除的商品数据
     * @param callback 结果回调
     * @return 当前任务
     */
    public PiPiHttpTask requestRemoveProduct(PiPiShoppingcartItem items, final PiPiRemoveShoppingcartItemCallback callback) {
        HashMap<String, Object> params = new HashMap<>();

        // Unlike add and modify, a null item is accepted here: the key is left out and an empty
        // parameter map is posted. The key is plural, but the value is the JSON of the single item
        // passed in.
        if (items != null) {
            params.put("shopping_cart_items", items.toJSONObject());
        }

        return super.postURL(PATH_REMOVE_SHOPPINGCARTITEM, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {

                if (callback != null) {
                    callback.callback(task, result);
                }
            }
        });
    }

    /**
     * requestShoppingCarData的回调方法
     */
    public static interface PiPiShoppingCarCallback {
        /**
         * items is never null; it is empty when the request failed or the body held no "data"
         * array.
         */
        public void callback(PiPiResult result, ArrayList<PiPiShoppingcartItem> items);
    }


    /**
     * requestAddProduct的回调方法
     */
    public static interface PiPiAddShoppingcartItemCallback {
        public void callback(PiPiHttpTask task, PiPiResult result);
    }


    /**
     * requestModifyProduct的回调方法
     */
    public static interface PiPiModifyShoppingcartItemCallback {
        public void callback(PiPiHttpTask task, PiPiResult result);
    }


    /**
     * requestRemoveProduct的回调方法
     */
    public static interface PiPiRemoveShoppingcartItemCallback {
        public void callback(PiPiHttpTask task, PiPiResult result);
    }
}
