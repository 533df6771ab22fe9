/*
 * Describes a membership change for a group and class, together with the affected members. parse
 * runs parseData, which reads the two IDs and turns the "members" array into PiPiMember objects.
 * toJSONObject reverses this, serializing each member through PiPiMember.toJSONObject under the
 * same keys.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiMembersChange extends PiPiData {
    /**
     * Null only until parseData runs, since optString then stores "" for a missing "group_id".
     */
    private String mGroupID = null;
    private String mClassID = null;
    private ArrayList<PiPiMember> mMembers;

    public static PiPiMembersChange parse(JSONObject object){
        PiPiMembersChange piPiMembersChange = new PiPiMembersChange();
        piPiMembersChange.parseData(object);
        return piPiMembersChange;
    }

    public PiPiMembersChange(){

    }

    public ArrayList<PiPiMember> getmMembers() {
        return mMembers;
    }

    public void setmMembers(ArrayList<PiPiMember> mMembers) {
        this.mMembers = mMembers;
    }

    public String getmClassID() {
        return mClassID;
    }

    public void setmClassID(String mClassID) {
        this.mClassID = mClassID;
    }

    public String getmGroupID() {
        return mGroupID;
    }

    public void setmGroupID(String mGroupID) {
        this.mGroupID = mGroupID;
    }

    @Override
    public void parseData(JSONObject object) {
        super.parseData(object);
        try{
            mGroupID = object.optString("group_id");
        }catch (Exception e){

        }

        try{
            mClassID = object.optString("class_id");
        }catch (Exception e){

        }

        try{
            JSONArray tmpArray = object.optJSONArray("members");
            // The list is built before the loop. When "members" is absent, optJSONArray returns
            // null, length() throws, and mMembers ends up as an empty list. A non-object element
            // stops the loop, so only the members before it are kept.
            mMembers = new ArrayList<>();
            for(int i =0 ; i < tmpArray.length(); i++) {
                JSONObject tmpObject = tmpArray.getJSONObject(i);
                PiPiMember member = PiPiMember.Parse(tmpObject);
                mMembers.add(member);
            }
        }catch (Exception e){

        }

    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        try{
            object.put("group_id",mGroupID);
        }catch (Exception e){

        }

        try{
            object.put("class_id",mClassID);
        }catch (Exception e){

        }

        try{
            JSONArray tmpArray = new JSONArray();
            // If mMembers is still null because parseData never ran, the loop throws and "members"
            // is left out of the result.
            for (PiPiMember member:mMembers) {
                JSONObject tmpObject =  member.toJSONObject();
                tmpArray.put(tmpObject);
            }
            object.put("members",tmpArray);
        }catch (Exception e){

        }

        return object;
    }
}
