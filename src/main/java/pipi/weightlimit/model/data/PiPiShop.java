/*
 * Holds a brand's name and image, parsed from JSON by parse after the base class reads its share,
 * plus a cart selection flag that parsing never touches.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiShop extends PiPiData{
    private String      mName;                  // 品牌名字
    private PiPiImage   mImage;                 // 品牌图片图片
    /**
     * Public and set only through setChecked or direct access; parseData and toJSONObject ignore
     * it.
     */
    public boolean      mIsChecked;              // 购物车部分的团状态选中

    public static PiPiShop parse(JSONObject object){
        PiPiShop shop = new PiPiShop();
        shop.parseData(object);
        return shop;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public PiPiImage getmImage() {
        return mImage;
    }

    public void setmImage(PiPiImage mImage) {
        this.mImage = mImage;
    }


    public boolean ismChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try {
            this.mName          = object.optString("name");
        }
        catch (Exception e) {
        }

        try {
            // The image comes from the thumbnail key; when that key is absent, PiPiImage.Parse is
            // handed null.
            this.mImage     = PiPiImage.Parse(object.optJSONObject("thumbnail"));
        }
        catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "PiPiShop{" +
                "mName='" + mName + '\'' +
                ", mImage=" + mImage +
                ", id=" + getID() +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        // Returns an empty object with no fields, so a product that nests this shop serializes it
        // as {}.
        JSONObject object = new JSONObject();
        return object;
    }
}
