/*
 * Holds seven string parameters (app id, partner id, prepay id, nonce, timestamp, package and
 * sign), read from a JSON object by Parse and parseData, with toString for display. parseData runs
 * the base parsing first and then copies each key with optString inside its own try block. The
 * values are stored exactly as read, timestamp included, with no numeric conversion. All seven
 * fields are null until the object is parsed or the setters are called.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiWxConfig extends PiPiData {

    /**
     * 商户APPID
     */
    private String mAppID;

    /**
     * 随机字符串
     */
    private String mNonceStr;

    /**
     * 扩展字段
     */
    private String mPackage;

    /**
     * 商户号
     */
    private String mPartnerID;

    /**
     * 支付交易订单号
     */
    private String mPrepayID;

    /**
     * 签名
     */
    private String mSign;

    /**
     * 时间戳
     */
    private String mTimeStamp;

    /**
     * After Parse, a key missing from the input leaves its field as "" rather than null, because
     * optString falls back to "".
     */
    public static PiPiWxConfig Parse(JSONObject object) {
        PiPiWxConfig config = new PiPiWxConfig();
        if (config != null) {
            config.parseData(object);
        }
        return config;
    }

    public String getmAppID() {
        return mAppID;
    }

    public void setmAppID(String mAppID) {
        this.mAppID = mAppID;
    }

    public String getmNonceStr() {
        return mNonceStr;
    }

    public void setmNonceStr(String mNonceStr) {
        this.mNonceStr = mNonceStr;
    }

    public String getmPackage() {
        return mPackage;
    }

    public void setmPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getmPartnerID() {
        return mPartnerID;
    }

    public void setmPartnerID(String mPartnerID) {
        this.mPartnerID = mPartnerID;
    }

    public String getmPrepayID() {
        return mPrepayID;
    }

    public void setmPrepayID(String mPrepayID) {
        this.mPrepayID = mPrepayID;
    }

    public String getmSign() {
        return mSign;
    }

    public void setmSign(String mSign) {
        this.mSign = mSign;
    }

    public String getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    /**
     * 解析数据
     *
     * @param object
     */
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        //商户APPID
        try {
            // The key names are lowercase with no separators, such as "appid" and "partnerid". A
            // key written as "partnerId" is not found, and the field becomes "".
            mAppID = object.optString("appid");
        } catch (Exception e) {
        }
        //商户号
        try {
            mPartnerID = object.optString("partnerid");
        } catch (Exception e) {
        }
        //支付交易订单号
        try {
            mPrepayID = object.optString("prepayid");
        } catch (Exception e) {
        }
        //随机字符串
        try {
            mNonceStr = object.optString("noncestr");
        } catch (Exception e) {
        }
        //时间戳
        try {
            // The timestamp is read as a string, so a numeric JSON value such as 42 is stored as
            // "42".
            mTimeStamp = object.optString("timestamp");
        } catch (Exception e) {
        }
        //扩展字段
        try {
            mPackage = object.optString("package");
        } catch (Exception e) {
        }
        //签名
        try {
            // The sign is stored as given; this class neither computes it nor checks it against
            // the other values.
            mSign = object.optString("sign");
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "PiPiWxConfig{" +
                "mAppID='" + mAppID + '\'' +
                ", mNonceStr='" + mNonceStr + '\'' +
                ", mPackage='" + mPackage + '\'' +
                ", mPartnerID='" + mPartnerID + '\'' +
                ", mPrepayID='" + mPrepayID + '\'' +
                ", mSign='" + mSign + '\'' +
                ", mTimeStamp='" + mTimeStamp + '\'' +
                '}';
    }

}
