/*
 * Pairs a user with a class name parsed from JSON. Parse creates an instance and runs parseData,
 * which reads the nested "user" object and the "class_name" string independently of each other.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiInfluence extends PiPiData {
    /**
     * Starts as an empty PiPiUser, so the getter returns a non-null user until parseData or the
     * setter replaces it.
     */
    private PiPiUser mPiPiUser = new PiPiUser();
    private String mClassName = "";

    public static PiPiInfluence Parse (JSONObject object){
        PiPiInfluence piPiInfluence = new PiPiInfluence();
        if (piPiInfluence != null){
            piPiInfluence.parseData(object);
        }
        return piPiInfluence;
    }

    public PiPiInfluence (){

    }

    public PiPiUser getmPiPiUser() {
        return mPiPiUser;
    }

    public void setmPiPiUser(PiPiUser mPiPiUser) {
        this.mPiPiUser = mPiPiUser;
    }

    public String getmClassName() {
        return mClassName;
    }

    public void setmClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try{
            // optJSONObject yields null when "user" is absent or not an object, and that null goes
            // straight to PiPiUser.parse; any exception is dropped silently and the current user
            // stays.
            JSONObject tmpObject = object.optJSONObject("user");
            mPiPiUser = PiPiUser.parse(tmpObject);
        }catch (Exception e){

        }

        try{
            mClassName = object.optString("class_name");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "PiPiInfluence{" +
                "mPiPiUser=" + mPiPiUser +
                ", mClassName='" + mClassName + '\'' +
                '}';
    }
}
