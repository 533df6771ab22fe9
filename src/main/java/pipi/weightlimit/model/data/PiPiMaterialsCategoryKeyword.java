/*
 * Describes a category keyword with a URL, an optional thumbnail image and a recommended flag,
 * built from JSON by parse and parseData. Each key is read in its own try block, so one bad key
 * does not stop the others from being read.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiMaterialsCategoryKeyword extends PiPiData {
    private String mKeyword = "";
    private String mUrl = "";
    /**
     * Null unless the JSON carries a "thumbnail" object, so callers of getmImage must handle null.
     */
    private PiPiImage mImage;
    private boolean mIsRecommended = false;

    public String getmKeyword() {
        return mKeyword;
    }

    public void setmKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public PiPiImage getmImage() {
        return mImage;
    }

    public void setmImage(PiPiImage mImage) {
        this.mImage = mImage;
    }

    public boolean ismIsRecommended() {
        return mIsRecommended;
    }

    public void setmIsRecommended(boolean mIsRecommended) {
        this.mIsRecommended = mIsRecommended;
    }

    public static PiPiMaterialsCategoryKeyword parse(JSONObject object){
        PiPiMaterialsCategoryKeyword piPiMaterialsCategoryKeyword = new PiPiMaterialsCategoryKeyword();
        if(piPiMaterialsCategoryKeyword != null){
            piPiMaterialsCategoryKeyword.parseData(object);
        }
        return  piPiMaterialsCategoryKeyword;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try{
            mKeyword = object.optString("keyword");
        }catch (Exception e){

        }

        // Uses getString, unlike the keyword, so a missing "url" throws and mUrl keeps "" instead
        // of being overwritten.
        try{
            mUrl = object.getString("url");
        }catch (Exception e){

        }

        try{
            JSONObject tmpObj = object.optJSONObject("thumbnail");
            if(tmpObj != null){
                mImage = PiPiImage.Parse(tmpObj);
            }
        }catch (Exception e){

        }

        try{
            // optBoolean gives false when the key is missing, matching the field's default.
            mIsRecommended = object.optBoolean("is_recommended");
        }catch (Exception e){

        }

    }
}
