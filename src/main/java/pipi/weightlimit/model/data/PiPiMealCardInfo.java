/*
 * Groups a user with a list of PiPiCardInfo entries parsed from a JSON object. Parse creates the
 * instance, and parseData fills the user from "user" and the list from the "info" array, each in
 * its own try block.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiMealCardInfo extends PiPiData {
    /**
     * Stays null when "user" is absent, because getJSONObject throws before PiPiUser.parse is
     * reached.
     */
    private PiPiUser mUser;
    private ArrayList<PiPiCardInfo> mCardInfo;

    public static PiPiMealCardInfo Parse (JSONObject object){
        PiPiMealCardInfo piPiCardInfo = new PiPiMealCardInfo();
        if(piPiCardInfo != null){
            piPiCardInfo.parseData(object);
        }
        return piPiCardInfo;
    }

    public PiPiMealCardInfo (){

    }

    public PiPiUser getmUser() {
        return mUser;
    }

    public void setmUser(PiPiUser mUser) {
        this.mUser = mUser;
    }

    public ArrayList<PiPiCardInfo> getmCardInfo() {
        return mCardInfo;
    }

    public void setmCardInfo(ArrayList<PiPiCardInfo> mCardInfo) {
        this.mCardInfo = mCardInfo;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try{
            JSONObject tmpObject = object.getJSONObject("user");
            if(tmpObject != null){
                mUser = PiPiUser.parse(tmpObject);
            }
        }catch (Exception e){

        }
        try{
            // The list is created before the array is read, so a missing "info" key leaves an
            // empty list rather than null. If the element at index 2 of five is not an object, the
            // loop stops there and only indexes 0 and 1 are kept.
            this.mCardInfo = new ArrayList<PiPiCardInfo>();
            JSONArray tmpArray = object.getJSONArray("info");
            if(tmpArray != null){
                for(int i = 0; i < tmpArray.length(); i++){
                    this.mCardInfo.add(PiPiCardInfo.Parse(tmpArray.getJSONObject(i)));
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public String toString() {
        return "PiPiMealCardInfo{" +
                "mUser=" + mUser +
                ", mCardInfo=" + mCardInfo +
                '}';
    }
}
