/*
 * Represents a sellable product as the server sends it, in product lists and in the shopping cart,
 * and can write part of it back to JSON. parse creates an empty product and runs parseData.
 * parseData lets the base class read its share, then fills each field in its own try block, so a
 * missing or malformed key only leaves that field at its default. toJSONObject writes a subset of
 * those fields under the same keys parseData reads, nesting the thumbnail, shop and specs through
 * their own toJSONObject methods.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiProduct extends PiPiData {
    private String mDescription;                    // 商品描述
    private String mTitle;                          // 商品标题
    private String mURL;                            // 商品URL
    private PiPiImage mThumbnail;                   // 商品缩略图（URL和图片尺寸）
    /**
     * Boxed Float, so it stays null when the price cannot be parsed; unboxing it without a null
     * check throws a NullPointerException.
     */
    private Float mPrice;                           // 商品现价
    private Float mOriginalPrice;                   // 商品原价
    private ArrayList<PiPiSpec> mSpecs;             // 商品可选品类
    private int mSaleCount;                         // 商品已售总量
    private PiPiShop mShop;                         // 商品所属品牌
    private PiPiSpec mSpec;                         // 商品品类
    private int mCount;                             // 购物车部分商品数量
    /**
     * Public and never set by parseData or written by toJSONObject; it only carries the cart's
     * selection state, read and written directly or through setChecked and ismChecked.
     */
    public boolean mIsChecked;                      // 购物车部分的选中状态


    private String mSubTitle;                        // 商品副标题
    private PiPiImage mImageCover;                   // 商品部分图片描述

    private int mBuyer;                             //(products-mall 专属部分)代表当前产品处于在售状态的订单数量

    /**
     * Always returns a product object, however little of the JSON could be read.
     */
    public static PiPiProduct parse(JSONObject object){
        PiPiProduct product = new PiPiProduct();
        product.parseData(object);
        return product;
    }

    public int getmSaleCount() {
        return mSaleCount;
    }

    public void setmSaleCount(int mSaleCount) {
        this.mSaleCount = mSaleCount;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmURL() {
        return mURL;
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    public PiPiImage getmThumbnail() {
        return mThumbnail;
    }

    public void setmThumbnail(PiPiImage mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public Float getmPrice() {
        return mPrice;
    }

    public void setmPrice(Float mPrice) {
        this.mPrice = mPrice;
    }

    public Float getmOriginalPrice() {
        return mOriginalPrice;
    }

    public void setmOriginalPrice(Float mOriginalPrice) {
        this.mOriginalPrice = mOriginalPrice;
    }

    public ArrayList<PiPiSpec> getmSpecs() {
        return mSpecs;
    }

    public void setmSpecs(ArrayList<PiPiSpec> mSpecs) {
        this.mSpecs = mSpecs;
    }

    public PiPiShop getmShop() {
        return mShop;
    }

    public void setmShop(PiPiShop mShop) {
        this.mShop = mShop;
    }

    public boolean ismChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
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

    public String getmSubTitle() {
        return mSubTitle;
    }

    public void setmSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public PiPiImage getmImageCover() {
        return mImageCover;
    }

    public void setmImageCover(PiPiImage mImageCover) {
        this.mImageCover = mImageCover;
    }

    public int getmBuyer() {
        return mBuyer;
    }

    public void setmBuyer(int mBuyer) {
        this.mBuyer = mBuyer;
    }
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try {
            this.mDescription = object.optString("description");
        }
        catch (Exception e) {
        }

        try {
            this.mTitle         = object.optString("title");
        }
        catch (Exception e) {
        }

        try {
            this.mURL           = object.optString("url");
        }
        catch (Exception e) {
        }

        try {
            JSONObject tmpObject = object.optJSONObject("thumbnail");
            // PiPiImage.Parse receives null when thumbnail is absent, and what comes back is
            // decided by that method.
            this.mThumbnail = PiPiImage.Parse(tmpObject);

        }
        catch (Exception e) {
        }
        // the thumbnail may also be sent as "img", which overrides "thumbnail"
        try {
            JSONObject tmpObject = object.optJSONObject("img");
            // This runs even when img is absent, in which case Parse gets null; unless that call
            // throws, its result replaces whatever the thumbnail step above set.
            this.mThumbnail = PiPiImage.Parse(tmpObject);
        }
        catch (Exception e) {
        }

        try {
            JSONObject tmpObject = object.optJSONObject("shop");
            this.mShop = PiPiShop.parse(tmpObject);
        }
        catch (Exception e) {
        }

        try {
            // The price is read as a string and then parsed, so both the string "12.5" and the
            // number 12.5 give 12.5f. A missing key or a non-numeric value makes parseFloat throw,
            // and mPrice keeps its previous value, which is null on a fresh product.
            String tmpString    = object.optString("price");
            this.mPrice         = Float.parseFloat(tmpString);
        }
        catch (Exception e) {
        }

        try {
            String tmpString    = object.optString("original_price");
            // Same string-then-parse route as the price, with the same null result on failure.
            this.mOriginalPrice = Float.parseFloat(tmpString);
        }
        catch (Exception e) {
        }

        try {
            this.mSaleCount     = object.optInt("sale_count");
        }
        catch (Exception e) {
        }

        try {
            this.mCount     = object.optInt("count");
        }
        catch (Exception e) {
        }

        try {
            JSONArray tmpArray = object.optJSONArray("specs");
            // The list is assigned after the array lookup but before the loop, so a missing specs
            // key ends with an empty list: the null array throws on length() and the catch keeps
            // the empty list. A failure partway through keeps the specs parsed before it.
            this.mSpecs = new ArrayList<>();
            for (int i = 0; i < tmpArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // goes straight into PiPiSpec.parse.
                JSONObject tmpObject = tmpArray.optJSONObject(i);
                PiPiSpec tmpSpec = PiPiSpec.parse(tmpObject);
                this.mSpecs.add(tmpSpec);
            }
        }
        catch (Exception e) {
        }

        try {
            JSONObject specObj = object.optJSONObject("spec");
            // The null check means an absent spec leaves mSpec untouched instead of handing null
            // to the parser; the image cover below is guarded the same way.
            if (specObj != null) {
                this.mSpec = PiPiSpec.parse(specObj);
            }
        }
        catch (Exception e) {
        }
        try {
            this.mSubTitle = object.optString("sub_title");
        }
        catch (Exception e) {
        }
        try {
            JSONObject coverObj = object.optJSONObject("image");
            if (coverObj != null) {
                this.mImageCover = PiPiImage.Parse(coverObj);
            }
        }
        catch (Exception e) {
        }
        try {
            this.mBuyer     = object.optInt("buyer");
        }
        catch (Exception e) {
        }

    }

    @Override
    public String toString() {
        // Leaves out mCount, mSubTitle, mImageCover and mBuyer.
        return "PiPiProduct{" +
                "mIsChecked=" + mIsChecked +
                ", mDescription='" + mDescription + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mURL='" + mURL + '\'' +
                ", mThumbnail=" + mThumbnail +
                ", mPrice=" + mPrice +
                ", mOriginalPrice=" + mOriginalPrice +
                ", mSpecs=" + mSpecs +
                ", mSaleCount=" + mSaleCount +
                ", mShop=" + mShop +
                ", mSpec=" + mSpec +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        // Each put has its own try block, matching parseData, so one failing field does not drop
        // the rest.
        JSONObject object = new JSONObject();
        try {
            object.put("id", getID());
        }
        catch (Exception e) {

        }
        try {
            object.put("description", this.mDescription);
        }
        catch (Exception e) {

        }
        try {
            object.put("title", this.mTitle);
        }
        catch (Exception e) {

        }
        try {
            if (this.mThumbnail != null) {
                // A thumbnail that was read from img is written back under thumbnail.
                object.put("thumbnail", this.mThumbnail.toJSONObject());
            }
        }
        catch (Exception e) {

        }
        try {
            object.put("url", this.mURL);
        }
        catch (Exception e) {

        }
        try {
            if (this.mShop != null) {
                // PiPiShop.toJSONObject returns an empty object, so the shop is written as {}.
                object.put("shop", this.mShop.toJSONObject());
            }
        }
        catch (Exception e) {

        }
        try {
            // With org.json, putting a null value removes the key, so a price that failed to parse
            // is left out of the output; the original price behaves the same way.
            object.put("price", this.mPrice);
        }
        catch (Exception e) {

        }
        try {
            object.put("original_price", this.mOriginalPrice);
        }
        catch (Exception e) {

        }
        try {
            object.put("sale_count", this.mSaleCount);
        }
        catch (Exception e) {

        }
        try {
            if (this.mSpecs != null) {
                JSONObject tmpObject    = null;
                JSONArray tmpArray      = new JSONArray();
                for (PiPiSpec tmpSpec : this.mSpecs) {
                    tmpObject = tmpSpec.toJSONObject();
                    tmpArray.put(tmpObject);
                }
                object.put("specs", tmpArray);
            }
        }
        catch (Exception e) {

        }
        // count, spec, sub_title, image, buyer and the checked flag are not written, so parsing
        // this output again leaves them at their defaults.
        return object;
    }
}
