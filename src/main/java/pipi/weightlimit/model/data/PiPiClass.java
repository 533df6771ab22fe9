/*
 * Models a class record that is read from JSON, merged into a shared instance and written back out
 * as JSON. parse fills a new object through parseData, which records for each field whether its
 * key was present, then returns whatever PiPiClassDataManager.addClass hands back. update then
 * copies into an existing object only the fields whose presence flags are set on the incoming one,
 * so a partial payload changes only the fields it carries. toJSONObject, toMessageJsonObject and
 * toSimpleJsonObject write smaller and smaller sets of keys.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;
import pipi.weightlimit.model.managers.PiPiClassDataManager;

public class PiPiClass extends PiPiData {

    private String mTitle;
    private PiPiImage mPiPiImage;
    private String mLastMessage;
    private String mState;
    private String mType;
    private long mCreateTime;
    private long mStartTime;
    private long mEndTime;
    /**
     * Filled from "created_at_time", kept apart from mCreateTime, which comes from "create_at" or
     * "created_at".
     */
    private long mTimeStamp;
    private String mTopicAddress;
    private boolean mIsMute;
    private String mAvatarStorageURL;
    /**
     * Replaced as a whole by parseData and by update; update shares the incoming list object
     * rather than copying its elements.
     */
    private ArrayList<PiPiMember> mMembers;

    /**
     * Each flag below is set only in parseData, from whether its key appeared, and read only by
     * update. The setters never touch these flags, so values assigned through a setter are not
     * carried over by update. mState, mType and mAvatarStorageURL have no branch in parseData, so
     * their flags stay false.
     */
    private boolean mIsTimeStampUpdated = false;
    private boolean mTitleUpdated = false;
    private boolean mPiPiImageUpdated = false;
    private boolean mLastMessageUpdated = false;
    private boolean mStateUpdated = false;
    private boolean mTypeUpdated = false;
    private boolean mCreateTimeUpdated = false;
    private boolean mStartTimeUpdated = false;
    private boolean mEndTimeUpdated = false;
    private boolean mTopicAddressUpdated = false;
    private boolean mIsMuteUpdated = false;
    private boolean mAvatarStorageURLUpdated = false;
    private boolean mMembersUpdated = false;

    /**
     * Returns the value of addClass rather than classData itself, so the caller gets whichever
     * instance the manager hands back.
     */
    public static PiPiClass parse(JSONObject jsonObject) {
        PiPiClass classData = new PiPiClass();
        classData.parseData(jsonObject);
        classData = PiPiClassDataManager.getInstance().addClass(classData);
        return classData;
    }

    public ArrayList<PiPiMember> getMembers() {
        return mMembers;
    }

    public void setMembers(ArrayList<PiPiMember> members) {
        mMembers = members;
    }

    public String getmAvatarStorageURL() {
        return mAvatarStorageURL;
    }

    public void setmAvatarStorageURL(String mAvatarStorageURL) {
        this.mAvatarStorageURL = mAvatarStorageURL;
    }

    public boolean ismIsMute() {
        return mIsMute;
    }

    public void setmIsMute(boolean mIsMute) {
        this.mIsMute = mIsMute;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public PiPiImage getmPiPiImage() {
        return mPiPiImage;
    }

    public void setmPiPiImage(PiPiImage mPiPiImage) {
        this.mPiPiImage = mPiPiImage;
    }

    public String getmLastMessage() {
        return mLastMessage;
    }

    public void setmLastMessage(String mLastMessage) {
        this.mLastMessage = mLastMessage;
    }

    public String getmState() {
        return mState;
    }

    public void setmState(String mState) {
        this.mState = mState;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public long getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getmTopicAddress() {
        return mTopicAddress;
    }

    public void setmTopicAddress(String mTopicAddress) {
        this.mTopicAddress = mTopicAddress;
    }

    public long getmCreateTime() {
        return mCreateTime;
    }

    public void setmCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);

        JSONObject tmpObject;
        JSONArray tmpArray;
        // Each key sits in its own try block, so a bad value for one key does not stop the others
        // from being read. Each flag is taken from has() before the value is read, so a key counts
        // as present even when its value turns out unusable.
        try
        {
            mTitleUpdated = jsonObject.has("title");
            if (mTitleUpdated)
            {
                mTitle = jsonObject.optString("title");
            }
        } catch (Exception e) {
        }
        // "name" is read as an alternative key for the title
        try
        {
            // This block runs after the "title" block, so when both keys exist "name" wins. The
            // flag is only set here, so afterwards it reflects whether either key was present.
            if (jsonObject.has("name"))
            {
                mTitleUpdated = true;
                mTitle = jsonObject.optString("name");
            }
        } catch (Exception e) {
        }
        try
        {
            mPiPiImageUpdated = jsonObject.has("image");
            if (mPiPiImageUpdated)
            {
                // If "image" is present but is not an object, getJSONObject throws after the flag
                // is already true, so on a freshly parsed instance the flag is set while
                // mPiPiImage is still null.
                tmpObject = jsonObject.getJSONObject("image");
                mPiPiImage = PiPiImage.Parse(tmpObject);
            }
        } catch (Exception e) {
        }
        try
        {
            // "create_at" comes from the server, "created_at" from toJSONObject.
            String createKey = jsonObject.has("create_at") ? "create_at" : "created_at";
            // With neither key present, createKey falls back to "created_at", has() returns false,
            // the flag stays false and mCreateTime keeps its value.
            mCreateTimeUpdated = jsonObject.has(createKey);
            if (mCreateTimeUpdated)
            {
                mCreateTime = jsonObject.optLong(createKey);
            }
        } catch (Exception e) {
        }
        try
        {
            mStartTimeUpdated = jsonObject.has("start_time");
            if (mStartTimeUpdated)
            {
                mStartTime = jsonObject.optLong("start_time");
            }
        } catch (Exception e) {
        }
        try
        {
            mEndTimeUpdated = jsonObject.has("end_time");
            if (mEndTimeUpdated)
            {
                mEndTime = jsonObject.optLong("end_time");
            }
        } catch (Exception e) {
        }
        try
        {
            mTopicAddressUpdated = jsonObject.has("topic");
            if (mTopicAddressUpdated)
            {
                mTopicAddress = jsonObject.optString("topic");
            }
        } catch (Exception e) {
        }

        try
        {
            mLastMessageUpdated = jsonObject.has("notice");
            if (mLastMessageUpdated)
            {
                mLastMessage = jsonObject.optString("notice");
            }
        } catch (Exception e) {
        }
        try
        {
            mIsMuteUpdated = jsonObject.has("is_mute");
            if (mIsMuteUpdated)
            {
                mIsMute = jsonObject.optBoolean("is_mute");
            }
        } catch (Exception e) {
        }
        try
        {
            mMembersUpdated = jsonObject.has("members");
            if (mMembersUpdated)
            {
                // A non-array value makes optJSONArray return null, so length() throws after
                // mMembers has already become an empty list. If element 1 of 3 is not an object,
                // getJSONObject throws and the list keeps only element 0. In both cases the flag
                // stays true.
                tmpArray = jsonObject.optJSONArray("members");
                mMembers = new ArrayList<>();
                for (int i = 0; i < tmpArray.length(); i++)
                {
                    PiPiMember member = PiPiMember.Parse(tmpArray.getJSONObject(i));
                    mMembers.add(member);
                }
            }
        } catch (Exception e) {
        }
        try
        {
            mIsTimeStampUpdated = jsonObject.has("created_at_time");
            if (mIsTimeStampUpdated)
            {
                mTimeStamp = jsonObject.optLong("created_at_time");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "PiPiClass{" +
                ", mTitle='" + mTitle + '\'' +
                ", mPiPiImage=" + mPiPiImage +
                ", mLastMessage='" + mLastMessage + '\'' +
                ", mState='" + mState + '\'' +
                ", mType='" + mType + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mTopicAddress='" + mTopicAddress + '\'' +
                ", mIsMute=" + mIsMute +
                ", mAvatarStorageURL='" + mAvatarStorageURL + '\'' +
                ", members=" + mMembers +
                '}';
    }

    /**
     * Writes the keys that parseData reads back, using "created_at" for the creation time. Image,
     * state, type and avatar URL are not written. Long and boolean fields are written even when
     * they are 0 or false, so parsing this output marks them all as present, and an update from it
     * overwrites them.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("id", getID());
        }
        catch (Exception e) {}
        try
        {
            // JSONObject.put with a null value removes the name, so a null title, topic or notice
            // produces no key.
            jsonObject.put("title", mTitle);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("created_at", mCreateTime);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("start_time", mStartTime);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("end_time", mEndTime);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("topic", mTopicAddress);
        }
        catch (Exception e) {}

        try
        {
            jsonObject.put("notice", mLastMessage);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("is_mute", mIsMute);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("created_at_time", mTimeStamp);
        }
        catch (Exception e) {}

        try
        {
            JSONArray tmpArray = new JSONArray();
            // A null list throws here, and the catch leaves "members" out entirely; an empty list
            // writes an empty array.
            for (PiPiMember member : mMembers) {
                JSONObject tmpObject = member.toJSONObject();
                tmpArray.put(tmpObject);
            }
            jsonObject.put("members", tmpArray);
        }
        catch (Exception e) {}


        return jsonObject;
    }

    /**
     * Carries only id, title and topic; a null title or topic is left out.
     */
    public JSONObject toMessageJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("id", getID());
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("title", mTitle);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("topic", mTopicAddress);
        }
        catch (Exception e) {}

        return jsonObject;
    }

    /**
     * Carries only the id.
     */
    public JSONObject toSimpleJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("id", getID());
        }
        catch (Exception e) {}

        return jsonObject;
    }

    public void update(PiPiClass classInfo) {

        // Merging needs both IDs non-empty and equal; otherwise the call changes nothing. For
        // example, a target with ID "7" and a source with ID "8" returns with nothing copied.
        if (classInfo == null ||
                TextUtils.isEmpty(getID()) ||
                TextUtils.isEmpty(classInfo.getID()) ||
                !getID().equals(classInfo.getID()))
        {
            return;
        }

        // Only fields whose key appeared in the source's parse are copied. A source parsed from
        // {"id":"7","notice":"hi"} changes mLastMessage and nothing else.
        if (classInfo.mTitleUpdated)
        {
            mTitle = classInfo.mTitle;
        }
        if (classInfo.mPiPiImageUpdated)
        {
            mPiPiImage = classInfo.mPiPiImage;
        }
        if (classInfo.mLastMessageUpdated)
        {
            mLastMessage = classInfo.mLastMessage;
        }
        if (classInfo.mStateUpdated)
        {
            mState = classInfo.mState;
        }
        if (classInfo.mTypeUpdated)
        {
            mType = classInfo.mType;
        }
        if (classInfo.mCreateTimeUpdated)
        {
            mCreateTime = classInfo.mCreateTime;
        }
        if (classInfo.mStartTimeUpdated)
        {
            mStartTime = classInfo.mStartTime;
        }
        if (classInfo.mEndTimeUpdated)
        {
            mEndTime = classInfo.mEndTime;
        }
        if (classInfo.mTopicAddressUpdated)
        {
            mTopicAddress = classInfo.mTopicAddress;
        }
        if (classInfo.mIsMuteUpdated)
        {
            mIsMute = classInfo.mIsMute;
        }
        if (classInfo.mAvatarStorageURLUpdated)
        {
            mAvatarStorageURL = classInfo.mAvatarStorageURL;
        }
        if (classInfo.mMembersUpdated)
        {
            // Assigns the same list reference, so later changes to the source's list also show up
            // here.
            mMembers = classInfo.mMembers;
        }
        if (classInfo.mIsTimeStampUpdated)
        {
            mTimeStamp = classInfo.mTimeStamp;
        }
    }
}
