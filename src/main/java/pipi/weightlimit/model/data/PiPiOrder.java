/*
 * Holds one shop order decoded from a server JSON object: its cart items, delivery address, buyer
 * message, money amounts, creation time, serial number and status. The static parse builds an
 * empty order and runs parseData. parseData first lets the base class read its share, then reads
 * each field inside its own try block, so one bad or missing field does not stop the others.
 * Fields that fail keep their Java defaults, and the setters let other code adjust the order after
 * parsing.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiOrder extends PiPiData{
    private ArrayList<PiPiShoppingcartItem> mShoppingcartItems;
    private PiPiAddress                     mAddress;
    private String                          mMessage;
    private int                             mMoneySum;
    private int                             mTransportationFee;
    private int                             mDiscountAmmount;
    private int                             mOriginalMoneySum;
    private long                             mCreateAt;
    private long                            mOrderSN;
    /**
     * Null until parseData sees a status code from 1 to 5; the parser never produces STATE_PAID,
     * STATE_SENT, STATE_DONE or STATE_ALL, so those only appear through setmState.
     */
    private OrderState                      mState;

    /**
     * Always returns a new order, even when every field failed to parse, so a caller cannot tell a
     * failed parse from an empty order.
     */
    public static PiPiOrder parse(JSONObject object){
        PiPiOrder ord = new PiPiOrder();
        ord.parseData(object);
        return ord;
    }
    public static enum OrderState{
        STATE_UNPAID,//User create the order, and NOT pay online
        STATE_PAID,//pay successful
        STATE_SENT,//when order has been send to sb.
        STATE_DONE,//when order has been done;
        STATE_ALL,
        STATE_WATTING,//order has been created,aka not start
        STATE_START,//after pay;
        STATE_END,//order end, aka confirmed by user
        STATE_CANCEL,//not complete, aka canceled
    };

    public ArrayList<PiPiShoppingcartItem> getmShoppingcartItems() {
        return mShoppingcartItems;
    }

    public void setmShoppingcartItems(ArrayList<PiPiShoppingcartItem> mShoppingcartItems) {
        this.mShoppingcartItems = mShoppingcartItems;
    }

    public PiPiAddress getmAddress() {
        return mAddress;
    }

    public void setmAddress(PiPiAddress mAddress) {
        this.mAddress = mAddress;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public int getmMoneySum() {
        return mMoneySum;
    }

    public void setmMoneySum(int mMoneySum) {
        this.mMoneySum = mMoneySum;
    }

    public int getmTransportationFee() {
        return mTransportationFee;
    }

    public void setmTransportationFee(int mTransportationFee) {
        this.mTransportationFee = mTransportationFee;
    }

    public int getmDiscountAmmount() {
        return mDiscountAmmount;
    }

    public void setmDiscountAmmount(int mDiscountAmmount) {
        this.mDiscountAmmount = mDiscountAmmount;
    }

    public int getmOriginalMoneySum() {
        return mOriginalMoneySum;
    }

    public void setmOriginalMoneySum(int mOriginalMoneySum) {
        this.mOriginalMoneySum = mOriginalMoneySum;
    }

    public OrderState getmState() {
        return mState;
    }

    public void setmState(OrderState mState) {
        this.mState = mState;
    }

    public long getmCreateAt() {
        return mCreateAt;
    }

    public void setmCreateAt(long mCreateAt) {
        this.mCreateAt = mCreateAt;
    }

    public long getmOrderSN() {
        return mOrderSN;
    }

    public void setmOrderSN(long mOrderSN) {
        this.mOrderSN = mOrderSN;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try {
            // The list is created before the array is read, so a missing shopping_cart_items key
            // makes tmpArray null, the loop throws on length(), and the order ends with an empty
            // list rather than null. If one element fails, the items parsed before it are kept and
            // the rest are dropped.
            this.mShoppingcartItems = new ArrayList<>();
            JSONArray tmpArray = object.optJSONArray("shopping_cart_items");
            for (int i = 0; i < tmpArray.length(); i++) {
                JSONObject tmpObject = tmpArray.getJSONObject(i);
                PiPiShoppingcartItem tmpItem = PiPiShoppingcartItem.parse(tmpObject);
                this.mShoppingcartItems.add(tmpItem);
            }
        }
        catch (Exception e) {
        }
        try {
            // optJSONObject yields null when the key is absent or not an object, and that null is
            // passed on to PiPiAddress.parse as is.
            JSONObject tmpObject = object.optJSONObject("address");
            this.mAddress = PiPiAddress.parse(tmpObject);
        }
        catch (Exception e){
        }
        try {
            // optString substitutes an empty string when message is absent, so mMessage is not
            // null after parsing.
            this. mMessage = object.optString("message");
        }
        catch (Exception e){

        }
        try {
            this.mOrderSN =object.optLong("order_sn");
        }
        catch (Exception e){

        }
        try {
            // optInt turns a missing or non-numeric money_sum into 0, and the three amounts read
            // after it behave the same way, so a zero may mean the key was absent.
            this.mMoneySum = object.optInt("money_sum");
        }
        catch (Exception e){

        }
        try {
            this.mTransportationFee = object.optInt("transportation_fee");
        }
        catch (Exception e){

        }
        try {
            this.mDiscountAmmount = object.optInt("discount_ammount");
        }
        catch (Exception e){

        }
        try {
            this.mOriginalMoneySum = object.optInt("original_money_sum");
        }
        catch (Exception e){

        }
        try {
            // Unlike the other fields this uses getLong, which throws when created_at is missing
            // or not a number; the catch then leaves mCreateAt at 0.
            this.mCreateAt = object.getLong("created_at");
        }
        catch (Exception e){

        }
        try {
            // A missing status reads as 0 and falls to the default branch, as does any code
            // outside 1 to 5, leaving mState unchanged. For example, status 3 becomes STATE_START,
            // while status 7 leaves a fresh order's state null.
            int state = object.optInt("status");
            switch (state){
                case 1:
                    this.mState = OrderState.STATE_UNPAID;
                    break;
                case 2:
                    this.mState = OrderState.STATE_WATTING;
                    break;
                case 3:
                    this.mState = OrderState.STATE_START;
                    break;
                case 4:
                    this.mState = OrderState.STATE_END;
                    break;
                case 5:
                    this.mState = OrderState.STATE_CANCEL;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e){
        }
    }

    @Override
    public String toString() {
        // The text leaves out mCreateAt and mOrderSN.
        return "PiPiOrder{" +
                "mShoppingcartItems=" + mShoppingcartItems +
                ", mAddress=" + mAddress +
                ", mMessage='" + mMessage + '\'' +
                ", mMoneySum=" + mMoneySum +
                ", mTransportationFee=" + mTransportationFee +
                ", mDiscountAmmount=" + mDiscountAmmount +
                ", mOriginalMoneySum=" + mOriginalMoneySum +
                ", mState=" + mState +
                '}';
    }
}
