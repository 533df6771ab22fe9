/*
 * Links a group identity, a user and a topic ID for one member, converting them from and to JSON.
 * Parse runs parseData, which reads "identity" and "user" as nested objects and "topic_id" as a
 * string. toJSONObject writes the same three keys back and delegates the nested values to each
 * child's toJSONObject.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiMember extends PiPiData {
    private PiPiIdentity mPiPiIdentity;
    private PiPiUser mPiPiUser;
    private String mTopicId;

    public static PiPiMember Parse (JSONObject object){
        PiPiMember piPiMember = new PiPiMember();
        if( piPiMember != null){
            piPiMember.parseData(object);
        }
        return piPiMember;
    }

    public PiPiMember(){

    }

    public PiPiIdentity getmPiPiIdentity() {
        return mPiPiIdentity;
    }

    public void setmPiPiIdentity(PiPiIdentity mPiPiIdentity) {
        this.mPiPiIdentity = mPiPiIdentity;
    }

    public PiPiUser getmPiPiUser() {
        return mPiPiUser;
    }

    public void setmPiPiUser(PiPiUser mPiPiUser) {
        this.mPiPiUser = mPiPiUser;
    }

    public String getmTopicId() {
        return mTopicId;
    }

    public void setmTopicId(String mTopicId) {
        this.mTopicId = mTopicId;
    }


    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try{
            // getJSONObject throws when "identity" is missing, so mPiPiIdentity stays null while
            // the later blocks still read the user and topic.
            JSONObject tmpObject = object.getJSONObject("identity");
            mPiPiIdentity = PiPiIdentity.Parse(tmpObject);
        }catch (Exception e){

        }

        try{
            JSONObject tmpObject = object.getJSONObject("user");
            mPiPiUser = PiPiUser.parse(tmpObject);
        }catch (Exception e){

        }

        try {
            // optString makes a missing topic "" rather than null.
            mTopicId = object.optString("topic_id");

        }catch (Exception e){

        }
    }

    @Override
    public String toString() {
        return "PiPiMember{" +
                "mPiPiIdentity=" + mPiPiIdentity +
                ", mPiPiUser=" + mPiPiUser +
                ", mTopicId='" + mTopicId + '\'' +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        try{
            // When mPiPiIdentity is null this call throws; the catch swallows it, "identity" is
            // omitted, and the later keys are still written.
            object.put("identity",mPiPiIdentity.toJSONObject());
        }catch (Exception e){

        }

        try{
            object.put("user",mPiPiUser.toJSONObject());
        }catch (Exception e){

        }

        try{
            object .put("topic_id",mTopicId);
        }catch (Exception e){

        }

        return object;
    }
}
