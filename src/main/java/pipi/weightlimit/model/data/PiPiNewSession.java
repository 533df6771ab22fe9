/*
 * Bundles the class, group, user and consultant of a session and reads them from and writes them
 * to JSON. Parse runs parseData, which reads each of the four nested objects in its own try block,
 * so a missing one leaves only that field null. toJSONObject writes each field back under the same
 * key through the child's toJSONObject.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiNewSession extends PiPiData{
    private PiPiClass mPiPiClass;
    /**
     * The getter and setter for this field are named getmPiPIGroup and setmPiPIGroup, and its JSON
     * key is "group".
     */
    private PiPIGroup mPiPiGroup;
    private PiPiUser mPiPiUser;
    private PiPiConsultant mPiPiConsultant;

    public static PiPiNewSession Parse (JSONObject object){
        PiPiNewSession piPiNewSession = new PiPiNewSession();
        if(piPiNewSession != null){
            piPiNewSession.parseData(object);
        }
        return piPiNewSession;
    }

    public PiPiNewSession(){

    }

    public PiPiClass getmPiPiClass() {
        return mPiPiClass;
    }

    public void setmPiPiClass(PiPiClass mPiPiClass) {
        this.mPiPiClass = mPiPiClass;
    }

    public PiPIGroup getmPiPIGroup() {
        return mPiPiGroup;
    }

    public void setmPiPIGroup(PiPIGroup mPiPIGroup) {
        this.mPiPiGroup = mPiPIGroup;
    }

    public PiPiUser getmPiPiUser() {
        return mPiPiUser;
    }

    public void setmPiPiUser(PiPiUser mPiPiUser) {
        this.mPiPiUser = mPiPiUser;
    }

    public PiPiConsultant getmPiPiConsultant() {
        return mPiPiConsultant;
    }

    public void setmPiPiConsultant(PiPiConsultant mPiPiConsultant) {
        this.mPiPiConsultant = mPiPiConsultant;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try{
            // getJSONObject throws for a missing or non-object "class", so the parse call is
            // skipped and mPiPiClass stays null.
            JSONObject tmpObj = object.getJSONObject("class");
            if(tmpObj != null){
                mPiPiClass = PiPiClass.parse(tmpObj);
            }
        }catch (Exception e){

        }

        try{
            JSONObject tmpObj = object.getJSONObject("group");
            if(tmpObj != null){
                mPiPiGroup = PiPIGroup.parse(tmpObj);
            }
        }catch (Exception e){

        }

        try{
            JSONObject tmpObj = object.getJSONObject("user");
            if(tmpObj != null){
                mPiPiUser = PiPiUser.parse(tmpObj);
            }
        }catch (Exception e){

        }

        try{
            // Read last, but each block is independent, so a missing consultant does not affect
            // the three fields read above.
            JSONObject tmpObj = object.getJSONObject("consultant");
            if(tmpObj != null){
                mPiPiConsultant = PiPiConsultant.parse(tmpObj);
            }
        }catch (Exception e){

        }
    }

    @Override
    public String toString() {
        return "PiPiNewSession{" +
                "mPiPiClass=" + mPiPiClass +
                ", mPiPiGroup=" + mPiPiGroup +
                ", mPiPiUser=" + mPiPiUser +
                ", mPiPiConsultant=" + mPiPiConsultant +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        try{
            // A null mPiPiClass makes this call throw; the empty catch drops the "class" key and
            // serialization continues with "group".
            object.put("class", mPiPiClass.toJSONObject());

        }catch (Exception e){

        }

        try{
            object.put("group", mPiPiGroup.toJSONObject());

        }catch (Exception e){

        }

        try{
            object.put("user", mPiPiUser.toJSONObject());

        }catch (Exception e){

        }

        try{
            // The result holds only the keys whose fields were non-null, so a session parsed from
            // JSON with only a "user" object is written back with only a "user" key, provided that
            // user parsed.
            object.put("consultant", mPiPiConsultant.toJSONObject());

        }catch (Exception e){

        }

        return object;
    }
}
