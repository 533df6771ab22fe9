/*
 * Describes one variant with an original price, a price and a quantity. It is filled from JSON by
 * parse and parseData, and turned back into JSON by toJSONObject. parseData lets the base class
 * parse first and then reads each key inside its own try block, so one bad key does not stop the
 * others. Prices are held as float, so decimal values are rounded to float precision on the way in
 * and come out widened to double on the way out.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiSpec extends PiPiData {

    /**
     * 属性列表
     */
    private ArrayList<PiPiAttribute> mAttributes;
    /**
     * 原始价格
     */
    private float mOriginalPrice;
    /**
     * 价格
     */
    private float mPrice;
    /**
     * 数量
     */
    private int mQuantity;

    /**
     * Creates a blank spec and fills it through parseData, so any key that fails to read keeps its
     * default of 0.
     */
    public static PiPiSpec parse(JSONObject jsonObject) {
        PiPiSpec piPiSpec = new PiPiSpec();
        piPiSpec.parseData(jsonObject);
        return piPiSpec;
    }

    public ArrayList<PiPiAttribute> getmAttributes() {
        return mAttributes;
    }

    public void setmAttributes(ArrayList<PiPiAttribute> mAttributes) {
        this.mAttributes = mAttributes;
    }

    public float getmOriginalPrice() {
        return mOriginalPrice;
    }

    public void setmOriginalPrice(float mOriginalPrice) {
        this.mOriginalPrice = mOriginalPrice;
    }

    public float getmPrice() {
        return mPrice;
    }

    public void setmPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    public float getmQuantity() {
        return mQuantity;
    }

    public void setmQuantity(int mQuantity) {
        this.mQuantity = mQuantity;
    }

    /**
     * 解析数据
     *
     * @param object
     */
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        //原始价格
        try {
            // optDouble keeps the fraction, so "original_price": 12.5 is stored as 12.5; a missing or
            // non-numeric value becomes 0.
            mOriginalPrice = (float) object.optDouble("original_price", 0);
        } catch (Exception e) {
        }
        //价格
        try {
            // Same fraction handling and 0 default as original_price.
            mPrice = (float) object.optDouble("price", 0);
        } catch (Exception e) {
        }
        //数量
        try {
            // optInt returns 0 when "quantity" is missing, and it truncates a fractional value, so
            // 2.7 is stored as 2.
            mQuantity = object.optInt("quantity");
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "PiPiSpec{" +
                "mAttributes=" + mAttributes +
                ", mOriginalPrice=" + mOriginalPrice +
                ", mPrice=" + mPrice +
                ", mQuantity=" + mQuantity +
                '}';
    }

    /**
     * 组装数据对象
     *
     * @return 一个JSON对象
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        //id
        try {
            // The id comes from the base class's getID(), which parseData filled through
            // super.parseData.
            object.put("id", getID());
        } catch (Exception e) {
        }
        //原始价格
        try {
            // JSONObject.put takes a double here, so the float is widened. 12.5 comes out exactly
            // as 12.5, but a price parsed from 19.99 is written as about 19.989999771118164.
            object.put("original_price", mOriginalPrice);
        } catch (Exception e) {
        }
        //价格
        try {
            object.put("price", mPrice);
        } catch (Exception e) {
        }
        //数量
        try {
            object.put("quantity", mQuantity);
        } catch (Exception e) {
        }
        return object;
    }
}
