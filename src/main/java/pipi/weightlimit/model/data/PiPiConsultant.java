/*
 * Holds a record with a title, a member list, a creation time, a mute flag, a topic and an avatar
 * image, read from JSON and written back out. parse fills a new instance through parseData, which
 * notes which keys were present, then returns whatever addConsultant hands back. update copies
 * only the flagged fields from a second instance with the same ID into this one. The creation time
 * is kept as a string and converted to a number only when serialized.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;
import pipi.weightlimit.model.managers.PiPiConsultantDataManager;

public class PiPiConsultant extends PiPiData {

    private String mTitle;
    private ArrayList<PiPiMember> mMember;
    /**
     * Kept as text from optString; toJSONObject has to parse it back into a long.
     */
    private String mCreatedAt;
    private boolean mIsMute;
    private String mTopicAddress;
    /**
     * Not read by parseData, not written by toJSONObject and not copied by update; only its setter
     * changes it.
     */
    private String mAvatarStorageURL;
    private PiPiImage mAvatar;

    /**
     * Set in parseData from key presence and read by update; mIsAvatarUpdated covers the "image"
     * key. mAvatarStorageURL has no flag, and the setters leave all flags unchanged.
     */
    private boolean mTitleUpdated = false;
    private boolean mMemberUpdated = false;
    private boolean mCreatedAtUpdated = false;
    private boolean mIsMuteUpdated = false;
    private boolean mTopicAddressUpdated = false;
    private boolean mIsAvatarUpdated = false;

    /**
     * Returns what addConsultant hands back rather than the freshly parsed object.
     */
    public static PiPiConsultant parse(JSONObject jsonObject) {
        PiPiConsultant consultant = new PiPiConsultant();
        consultant.parseData(jsonObject);
        consultant = PiPiConsultantDataManager.getInstance().addConsultant(consultant);
        System.out.println("PiPiConsultant aaaaaaaaaaaaaaa");
        return consultant;
    }

    public String getmAvatarStorageURL() {
        return mAvatarStorageURL;
    }

    public void setmAvatarStorageURL(String mAvatarStorageURL) {
        this.mAvatarStorageURL = mAvatarStorageURL;
    }

    /**
     * The title is read and written through these name accessors; there is no separate name field.
     */
    public String getmName() {
        return mTitle;
    }

    public void setmName(String mName) {
        this.mTitle = mName;
    }

    public ArrayList<PiPiMember> getmMember() {
        return mMember;
    }

    public void setmMember(ArrayList<PiPiMember> mMember) {
        this.mMember = mMember;
    }

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    public void setmCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public boolean ismIsMute() {
        return mIsMute;
    }

    public void setmIsMute(boolean mIsMute) {
        this.mIsMute = mIsMute;
    }

    public String getmTopicAddress() {
        return mTopicAddress;
    }

    public void setmTopicAddress(String mTopicAddress) {
        this.mTopicAddress = mTopicAddress;
    }

    public PiPiImage getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(PiPiImage mAvatar) {
        this.mAvatar = mAvatar;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
        JSONArray tmpArray;
        try
        {
            mTitleUpdated = jsonObject.has("title");
            if (mTitleUpdated)
            {
                mTitle = jsonObject.optString("title");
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
            mCreatedAtUpdated = jsonObject.has("created_at");
            if (mCreatedAtUpdated)
            {
                // optString turns a numeric value into text, so a payload with 1500 stores "1500",
                // which toJSONObject later turns back into 1500L.
                mCreatedAt = jsonObject.optString("created_at");
            }
        } catch (Exception e) {
        }
        try
        {
            mMemberUpdated = jsonObject.has("members");
            if (mMemberUpdated) {
                // A non-array value leaves tmpArray null, so length() throws. If any element
                // fails, the list is not assigned and the members flag is cleared.
                tmpArray = jsonObject.optJSONArray("members");
                ArrayList<PiPiMember> members = new ArrayList<>();
                for (int i = 0; i < tmpArray.length(); i++) {
                    PiPiMember member = PiPiMember.Parse(tmpArray.getJSONObject(i));
                    members.add(member);
                }
                mMember = members;
            }
        } catch (Exception e) {
            mMemberUpdated = false;
        }
        try
        {
            mIsMuteUpdated = jsonObject.has("is_mute");
            if (mIsMuteUpdated) {
                mIsMute = jsonObject.optBoolean("is_mute");
            }
        } catch (Exception e) {
        }
        try
        {
            mIsAvatarUpdated = jsonObject.has("image");
            if (mIsAvatarUpdated)
            {
                // optJSONObject returns null for a non-object value, so the flag stays true while
                // mAvatar keeps its prior value; update then copies that value, which may be null.
                JSONObject imageObj = jsonObject.optJSONObject("image");
                if (imageObj!=null) {
                    mAvatar = PiPiImage.Parse(imageObj);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same ID guard as the class type: both IDs must be non-empty and equal, or nothing
     * changes. Each field is copied only if its flag is set on the incoming object, and the member
     * list and image are assigned by reference.
     */
    public void update(PiPiConsultant consultant) {
        if (consultant == null ||
                TextUtils.isEmpty(getID()) ||
                TextUtils.isEmpty(consultant.getID()) ||
                !getID().equals(consultant.getID()))
        {
            return;
        }

        if (consultant.mTitleUpdated)
        {
            mTitle = consultant.mTitle;
        }
        if (consultant.mMemberUpdated)
        {
            mMember = consultant.mMember;
        }
        if (consultant.mCreatedAtUpdated)
        {
            mCreatedAt = consultant.mCreatedAt;
        }
        if (consultant.mIsMuteUpdated)
        {
            mIsMute = consultant.mIsMute;
        }
        if (consultant.mTopicAddressUpdated)
        {
            mTopicAddress = consultant.mTopicAddress;
        }
        if (consultant.mIsAvatarUpdated)
        {
            mAvatar = consultant.mAvatar;
        }
    }
    @Override
    public String toString() {
        return "PiPiConsultant{" +
                "mTitle='" + mTitle + '\'' +
                ", mMember=" + mMember +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mIsMute=" + mIsMute +
                ", mTopicAddress='" + mTopicAddress + '\'' +
                ", mAvatarStorageURL='" + mAvatarStorageURL + '\'' +
                ", mTitleUpdated=" + mTitleUpdated +
                ", mMemberUpdated=" + mMemberUpdated +
                ", mCreatedAtUpdated=" + mCreatedAtUpdated +
                ", mIsMuteUpdated=" + mIsMuteUpdated +
                ", mTopicAddressUpdated=" + mTopicAddressUpdated +
                '}';
    }




    /**
     * Writes "created_at" as a number rather than as the stored text. A null mCreatedAt also makes
     * Long.valueOf throw, which leaves the key out.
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
            jsonObject.put("title", mTitle);
        }
        catch (Exception e) {}
        try
        {
            // a non-numeric creation time leaves the key out
            jsonObject.put("created_at", Long.valueOf(mCreatedAt));
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("topic", mTopicAddress);
        }
        catch (Exception e) {}
        try
        {
            jsonObject.put("is_mute", mIsMute);
        }
        catch (Exception e) {}
        try
        {
            JSONArray tmpArray = new JSONArray();
            // A null member list throws here, and the catch leaves "members" out; an empty list
            // writes an empty array.
            for (PiPiMember member : mMember) {
                JSONObject tmpObject = member.toJSONObject();
                tmpArray.put(tmpObject);
            }
            jsonObject.put("members", tmpArray);
        }
        catch (Exception e) {}
        try
        {
            // A null avatar throws and no "image" key is written. Otherwise the image is included,
            // so parsing this output sets mIsAvatarUpdated.
            jsonObject.put("image", mAvatar.toJSONObject());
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

    public JSONObject toSimpleJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("id", getID());
        }
        catch (Exception e) {}

        return jsonObject;
    }

}
