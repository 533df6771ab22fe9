/*
 * Holds a coupon's display fields read from JSON as plain strings, with no presence flags, no
 * merging and no manager registration.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiCoupon extends PiPiData {

    private String mName;
    private String mSubName;
    private String mAmount;
    private String mValidity;
    private String mUrl;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmSubName() {
        return mSubName;
    }

    public void setmSubName(String mSubName) {
        this.mSubName = mSubName;
    }

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getmValidity() {
        return mValidity;
    }

    public void setmValidity(String mValidity) {
        this.mValidity = mValidity;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Creates and fills a new instance on every call; nothing is cached or shared between calls.
     */
    public static PiPiCoupon parse(JSONObject jsonObject)
    {
        PiPiCoupon data = new PiPiCoupon();
        if (data != null)
        {
            data.parseData(jsonObject);
        }

        return data;
    }
    @Override
    protected void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);


        // optString returns an empty string for a missing key, so every parse overwrites all five
        // fields, using "" for any absent key. The amount stays as text and is never converted to
        // a number.
        try
        {
            mName = jsonObject.optString("name");
        }
        catch(Exception e)
        {

        }

        try
        {
            mSubName = jsonObject.optString("sub_name");
        }
        catch(Exception e)
        {

        }

        try
        {
            mAmount = jsonObject.optString("amount");
        }
        catch(Exception e)
        {

        }

        try
        {
            mValidity = jsonObject.optString("validity");
        }
        catch(Exception e)
        {

        }
        try
        {
            mUrl = jsonObject.optString("url");
        }
        catch(Exception e)
        {

        }
    }
}
