/*
 * Holds one shopping-cart line made of a product, its chosen spec and a count. It is built from
 * JSON through the static parse and written back to JSON through toJSONObject. parse creates an
 * empty item and hands the object to parseData, which lets the base class read first and then
 * fills each field in its own try block, so a failure on one key leaves the other fields intact.
 * toJSONObject writes product and spec only when they are set, and writes count every time.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiShoppingcartItem extends PiPiData {

    /**
     * 商品
     */
    private PiPiProduct mProduct;
    /**
     * 属性Spec
     */
    private PiPiSpec mSpec;
    /**
     * 数量
     */
    private int mCount;

    /**
     * 根据json创建对应的购物车item对象
     *
     * @param object 需要创建对象的json对象
     * @return 返回创建的购物车item对象
     */
    public static PiPiShoppingcartItem parse(JSONObject object) {
        // Until parseData overwrites them, the fields keep their defaults: null product, null spec
        // and a count of 0.
        PiPiShoppingcartItem shoppingcartItem = new PiPiShoppingcartItem();
        shoppingcartItem.parseData(object);
        return shoppingcartItem;
    }

    public PiPiProduct getmProduct() {
        return mProduct;
    }

    public void setmProduct(PiPiProduct mProduct) {
        this.mProduct = mProduct;
    }

    public PiPiSpec getmSpec() {
        return mSpec;
    }

    public void setmSpec(PiPiSpec mSpec) {
        this.mSpec = mSpec;
    }

    public int getmCount() {
        return mCount;
    }

    public void setmCount(int mCount) {
        this.mCount = mCount;
    }

    /**
     * 解析数据
     *
     * @param object
     */
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        JSONObject tmpObject;
        //商品
        try {
            // optJSONObject yields null when "product" is missing or is not an object, and that
            // null goes straight into PiPiProduct.parse; anything it throws is swallowed, and
            // mProduct keeps its previous value.
            tmpObject = object.optJSONObject("product");
            mProduct = PiPiProduct.parse(tmpObject);
        } catch (Exception ex) {
        }
        //属性spec
        try {
            tmpObject = object.optJSONObject("spec");
            mSpec = PiPiSpec.parse(tmpObject);
        } catch (Exception ex) {
        }
        //数量
        try {
            // optInt gives 0 for a missing or non-numeric "count", so {"count":"3"} yields 3 and
            // {} yields 0.
            mCount = object.optInt("count");
        } catch (Exception e) {
        }
    }

    /**
     * 组装数据对象
     *
     * @return 一个JSON对象
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        //商品
        if (mProduct != null) {
            try {
                object.put("product", mProduct.toJSONObject());
            } catch (Exception e) {
            }
        }
        //属性spec
        if (mSpec != null) {
            try {
                object.put("spec", mSpec.toJSONObject());
            } catch (Exception e) {
            }
        }
        //数量
        try {
            // Unlike product and spec, count has no guard, so an item with a count of 0 still
            // emits "count":0.
            object.put("count", mCount);
        } catch (Exception e) {
        }
        return object;
    }

    @Override
    public String toString() {
        return "PiPiShoppingcartItem{" +
                "mProduct=" + mProduct +
                ", mSpec=" + mSpec +
                ", mCount=" + mCount +
                ", id=" + getID() +
                '}';
    }
}
