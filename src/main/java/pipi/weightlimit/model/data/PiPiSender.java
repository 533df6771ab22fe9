/*
 * Holds a message sender's id, nickname and avatar, parsed from JSON by Parse after the base class
 * reads its share. Each field starts with an empty value and is replaced in its own try block; a
 * failure prints a stack trace and keeps the previous value.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiSender extends PiPiData{
    private String mId = "";
    private String mNickName = "";
    private PiPiAvatar mPiPiAvatar = new PiPiAvatar();

    public static PiPiSender Parse(JSONObject object){
        PiPiSender piPiSender = new PiPiSender();
        if(piPiSender != null){
            piPiSender.parseData(object);
        }
        return piPiSender;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public PiPiAvatar getmPiPiAvatar() {
        return mPiPiAvatar;
    }

    public void setmPiPiAvatar(PiPiAvatar mPiPiAvatar) {
        this.mPiPiAvatar = mPiPiAvatar;
    }


    @Override
    public String toString() {
        return "sender{" +
                "id='" + mId + '\'' +
                ", nickName='" + mNickName + '\'' +
                ", avatar=" + mPiPiAvatar +
                '}';
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try{
            // optString substitutes an empty string for a missing id, matching the field's
            // default.
            this.mId = object.optString("id");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            this.mNickName = object.optString("nickname");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            // getJSONObject throws when avatar is missing or not an object, so the default empty
            // PiPiAvatar stays in place and PiPiAvatar.parse never sees null.
            JSONObject tmpObject = object.getJSONObject("avatar");
            this.mPiPiAvatar = PiPiAvatar.parse(tmpObject);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
