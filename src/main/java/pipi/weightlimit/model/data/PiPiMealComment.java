/*
 * Carries a meal comment: its sender, its text content and a qualified flag. parse runs parseData,
 * which takes the content from a nested "card" object and then lets a non-empty top-level
 * "content" replace it. toJSONObject writes the sender, content and flag back under top-level
 * keys.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiMealComment extends PiPiData{
    private PiPiUser mSender;
    private String mContent;
    private boolean mIsQualified;

    public static PiPiMealComment parse (JSONObject object){
        PiPiMealComment piPiMealComment = new PiPiMealComment();
        piPiMealComment.parseData(object);
        return piPiMealComment;
    }

    public PiPiMealComment(){

    }

    public PiPiUser getmSender() {
        return mSender;
    }

    public void setmSender(PiPiUser mSender) {
        this.mSender = mSender;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public boolean ismIsQualified() {
        return mIsQualified;
    }

    public void setmIsQualified(boolean mIsQualified) {
        this.mIsQualified = mIsQualified;
    }

    @Override
    public void parseData(JSONObject object) {
        super.parseData(object);

        try{
            JSONObject tmpObject = object.optJSONObject("user");
            mSender = PiPiUser.parse(tmpObject);
        }catch (Exception e){

        }

        try{
            // For {"card":{"content":"A"},"content":"B"}, this step sets "A" and the next step
            // overwrites it with "B"; with "content":"" the card's "A" stays.
            JSONObject cardObj = object.optJSONObject("card");
            if (cardObj != null) {
                mContent = cardObj.optString("content");
            }
        }catch (Exception e){

        }

        try{
            // TextUtils.isEmpty is true for an empty string, and optString returns "" for a
            // missing key, so an absent top-level content never clears the card's value.
            if (!TextUtils.isEmpty(object.optString("content"))) {
                mContent = object.optString("content");
            }
        }catch (Exception e){

        }

        try{
            mIsQualified = object.optBoolean("is_qualified");
        }catch (Exception e){

        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try{
            // A null sender is left out of the output instead of being written under a "user" key.
            if(mSender != null){
                object.put("user", mSender.toJSONObject());
            }
        }catch (Exception e){

        }
        try{
            object.put("content", mContent);
        }catch (Exception e){

        }
        try{
            object.put("is_qualified",mIsQualified);
        }catch (Exception e){

        }
        return object;
    }
}
