/*
 * Parses a food card from a JSON record into text, type, flag, image, thumbnail, comment and owner
 * fields, and writes the same keys back out with toJSONObject. Parse creates an instance and runs
 * parseData. parseData reads each key in its own try block, so one bad value does not stop the
 * others. Nested lists and the owner are built by the PiPiImage, PiPiMealComment and PiPiUser
 * parsers. The has-content flag is recomputed from the content text after all keys are read.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

/**
 * 美食卡片数据结构
 */
public class PiPiFoodCard extends PiPiData
{
    /**
     * Creates an empty card and fills it through parseData, so a key absent from the object leaves
     * its field at the default shown below (empty string, 0, false, or a null list or owner).
     */
    public static PiPiFoodCard Parse(JSONObject object)
    {
        PiPiFoodCard foodCard = new PiPiFoodCard();
        if(foodCard != null)
        {
            foodCard.parseData(object);
        }
        return foodCard;
    }

    /**
     * Read as an integer from the same is_quality key that sets mIsQuality; toJSONObject writes no
     * key for it.
     */
    private int mIsCheckOut = Integer.valueOf(0);
    /**
     * Only set through setmId: parseData never assigns it, and toJSONObject writes the base
     * class's getID() as id instead.
     */
    private String mId = "";                    ///< 美食卡片的ID
    private String mContent = "";               ///< 美食卡片的内容
    private int mType = Integer.valueOf(0);     ///< 美食卡片的类型
    private String mComment = "";               ///< 回复文本内容
    private ArrayList<PiPiImage> mPiPiImage;    ///< 美食卡片的原图
    private ArrayList<PiPiImage> mThumbImage;   ///< 美食卡片的拇指图
    private ArrayList<PiPiMealComment> mComments;   ///< 美食卡片的点评
    private boolean mIsOpenDay = false;         ///< 美食卡片是否是开饭日
    /**
     * Whatever has_content says, parseData ends by setting this from whether mContent is
     * non-empty.
     */
    private boolean mHasContent = false;        ///< 美食卡片是否有文字内容
    private boolean mIsQuality = false;
    private boolean mIsComment = false;         ///< 美食卡片是否被点评过
    /**
     * Kept as a boolean here but carried in JSON as the integer has_comment, read as non-zero and
     * written as 1 or 0.
     */
    private boolean mHasComment = false;

    private PiPiUser mOwner;                    ///< 美食卡片的上传者
    private long mTime = Long.valueOf(0);       ///< 美食卡片的时间

    public boolean ismHasContent() {
        return mHasContent;
    }

    public void setmHasContent(boolean mHasContent) {
        this.mHasContent = mHasContent;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public ArrayList<PiPiImage> getmPiPiImage() {
        return mPiPiImage;
    }

    public void setmPiPiImage(ArrayList<PiPiImage> mPiPiImage) {
        this.mPiPiImage = mPiPiImage;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public ArrayList<PiPiMealComment> getmComments() {
        return mComments;
    }

    public void setmComments(ArrayList<PiPiMealComment> mComments) {
        this.mComments = mComments;
    }

    public boolean ismIsOpenDay() {
        return mIsOpenDay;
    }

    public void setmIsOpenDay(boolean mIsOpenDay) {
        this.mIsOpenDay = mIsOpenDay;
    }

    public String getmComment() {
        return mComment;
    }

    public void setmComment(String mComment) {
        this.mComment = mComment;
    }

    public ArrayList<PiPiImage> getmThumbImage() {
        return mThumbImage;
    }

    public void setmThumbImage(ArrayList<PiPiImage> mThumbImage) {
        this.mThumbImage = mThumbImage;
    }

    public PiPiUser getmOwner() {
        return mOwner;
    }

    public void setmOwner(PiPiUser mOwner) {
        this.mOwner = mOwner;
    }

    public boolean ismIsQuality() {
        return mIsQuality;
    }

    public void setmIsQuality(boolean mIsQuality) {
        this.mIsQuality = mIsQuality;
    }

    public boolean ismIsComment() {
        return mIsComment;
    }

    public void setmIsComment(boolean mIsComment) {
        this.mIsComment = mIsComment;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public int getmIsCheckOut() {
        return mIsCheckOut;
    }

    public void setmIsCheckOut(int mIsCheckOut) {
        this.mIsCheckOut = mIsCheckOut;
    }

    public boolean ismHasComment() {
        return mHasComment;
    }

    public void setmHasComment(boolean mHasComment) {
        this.mHasComment = mHasComment;
    }

    @Override
    protected void parseData(JSONObject object)
    {
        super.parseData(object);

        try
        {
            // optString returns an empty string for a missing key, so mContent is never a Java
            // null after parsing.
            mContent = object.optString("content");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mComment = object.optString("comment");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mType = object.optInt("type");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mHasContent = object.optBoolean("has_content");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Only a non-zero number or numeric string sets the flag; a missing key gives 0, and a
            // JSON boolean is not converted to an int, so it also reads as 0.
            int code = object.optInt("has_comment");
            if(0 != code) {
                mHasComment = true;
            } else {
                mHasComment = false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mIsComment = object.optBoolean("is_comment");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mIsQuality = object.optBoolean("is_quality");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // 兼容数字(1/0)和布尔值两种格式
            int openDay = object.optInt("is_open_day",2);
            // The fallback 2 means the value was not a number: a missing key or a JSON boolean
            // makes optInt return 2, so control reaches optBoolean. For example, 1 gives true, 0
            // gives false, true gives true, and 5 goes to optBoolean and yields false.
            if(1 == openDay) {
                mIsOpenDay = true;
            } else if(0 == openDay) {
                mIsOpenDay = false;
            } else {
                mIsOpenDay = object.optBoolean("is_open_day");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mIsCheckOut = object.optInt("is_quality");
        }
        catch(Exception e)
        {

        }

        try
        {
            // The list is replaced only when the key holds an array. If an element is not an
            // object, getJSONObject throws and the list keeps just the images parsed before it.
            JSONArray tmpArray = object.optJSONArray("images");
            if(tmpArray != null)
            {
                mPiPiImage = new ArrayList<PiPiImage>();
                for(int i=0; i<tmpArray.length(); i++)
                {
                    mPiPiImage.add(PiPiImage.Parse(tmpArray.getJSONObject(i)));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Same pattern as images, for the thumbnail list under thumb.
            JSONArray tmpArray = object.optJSONArray("thumb");
            if(tmpArray != null)
            {
                mThumbImage = new ArrayList<PiPiImage>();
                for(int i=0; i<tmpArray.length(); i++)
                {
                    mThumbImage.add(PiPiImage.Parse(tmpArray.getJSONObject(i)));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            // Same pattern again, with each element handed to PiPiMealComment.parse.
            JSONArray tmpArray = object.optJSONArray("comments");
            if(tmpArray != null) {
                mComments = new ArrayList<PiPiMealComment>();
                for(int i=0;i<tmpArray.length();i++){
                    mComments.add(PiPiMealComment.parse(tmpArray.getJSONObject(i)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try
        {
            JSONObject userObj = object.optJSONObject("user");
            // The owner is only replaced when user is a JSON object; otherwise any earlier owner
            // stays.
            if(userObj != null) {
                mOwner = PiPiUser.parse(userObj);
            }
        }catch (Exception e){

        }

        // This overrides the has_content key read above. For example,
        // {"has_content":true,"content":""} ends with mHasContent false.
        if(!TextUtils.isEmpty(mContent))
        {
            mHasContent = true;
        }
        else
        {
            mHasContent = false;
        }

        try {
            // A missing time gives 0.
            mTime = object.optLong("time");
        }catch (Exception e){

        }
    }

    @Override
    public String toString()
    {
        // Debug text only; time, mIsCheckOut and mHasComment are not included.
        return "PiPiFoodCard{" +
                "mId='" + mId + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mType=" + mType +
                ", mComment='" + mComment + '\'' +
                ", mPiPiImage=" + mPiPiImage +
                ", mThumbImage=" + mThumbImage +
                ", mComments=" + mComments +
                ", mIsOpenDay=" + mIsOpenDay +
                ", mHasContent=" + mHasContent +
                ", mIsQuality=" + mIsQuality +
                ", mIsComment=" + mIsComment +
                ", mOwner=" + mOwner +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        // Uses the keys parseData reads, so the output can be fed back into Parse. Each put is
        // guarded on its own, so a failure drops only that key.
        JSONObject object = new JSONObject();
        try {
            // The id comes from the base class's getID(), not from mId.
            object.put("id", getID());
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("content", mContent);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("comment", mComment);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("type", mType);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Written as a JSON boolean, which parseData accepts through its optBoolean fallback
            // branch.
            object.put("is_open_day", mIsOpenDay);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("is_comment",mIsComment);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("is_quality",mIsQuality);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("has_content", mHasContent);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A list is written only when it is non-null, so a card parsed without images also
            // serializes without an images key.
            if(mPiPiImage != null){
                JSONArray tmpArray = new JSONArray();
                for(PiPiImage tmpImage : mPiPiImage){
                    JSONObject tmpObject = tmpImage.toJSONObject();
                    tmpArray.put(tmpObject);
                }
                object.put("images", tmpArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(mThumbImage != null){
                JSONArray imgArray = new JSONArray();
                for(PiPiImage tmpImage : mThumbImage){
                    JSONObject thumbObject = tmpImage.toJSONObject();
                    imgArray.put(thumbObject);
                }
                object.put("thumb",imgArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(mComments != null){
                JSONArray tmpArray = new JSONArray();
                for(PiPiMealComment tmpImage : mComments){
                    JSONObject tmpObject = tmpImage.toJSONObject();
                    tmpArray.put(tmpObject);
                }
                object.put("comments", tmpArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(mOwner != null){
                // The owner is nested as its own toJSONObject form and omitted when null.
                object.put("user", mOwner.toJSONObject());
            }
        }catch (Exception e){
        }

        try {
            object.put("time", mTime);
        }catch (Exception e){

        }

        try {
            int hasComment = 0;
            if(mHasComment){
                hasComment = 1;
            }
            // Written as 1 or 0 to match parseData's non-zero test on has_comment.
            object.put("has_comment", hasComment);
        }catch (Exception e){
        }
        return object;
    }
}
