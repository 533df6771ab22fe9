/*
 * Models an invitation to a class together with its pending, accepted or declined state. parse
 * runs parseData, which reads the nested "class" object and maps the integer "state" to the enum.
 * toJSONObject maps the enum back to an integer and writes it alongside the class.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiNewClassNotification extends PiPiData {
    private PiPiClass mClassInfo;

    /**
     * On the JSON side the integer codes are 0 for STATE_TBD, 1 for STATE_ACCEPTED and 2 for
     * STATE_DECLINED, and parseData and toJSONObject both use this mapping.
     */
    public static enum ClassNotificationState{
        STATE_TBD,
        STATE_ACCEPTED,
        STATE_DECLINED
    }

    private ClassNotificationState mState;

    public static PiPiNewClassNotification parse(JSONObject object){
        PiPiNewClassNotification piPiNewClassNotification = new PiPiNewClassNotification();
        piPiNewClassNotification.parseData(object);
        return piPiNewClassNotification;
    }

    public PiPiNewClassNotification(){

    }

    public PiPiClass getmClassInfo() {
        return mClassInfo;
    }

    public void setmClassInfo(PiPiClass mClassInfo) {
        this.mClassInfo = mClassInfo;
    }

    public ClassNotificationState getmState() {
        return mState;
    }

    public void setmState(ClassNotificationState mState) {
        this.mState = mState;
    }

    @Override
    public void parseData(JSONObject object) {
        super.parseData(object);
        try{
            JSONObject tmpObject = object.optJSONObject("class");
            mClassInfo = PiPiClass.parse(tmpObject);
        }catch (Exception e){

        }

        try{
            // optInt gives 0 for a missing key, so no "state" means STATE_TBD. Any other code,
            // such as 3, matches no branch and leaves mState unchanged, which is null on a fresh
            // instance.
            int tmpInt = object.optInt("state");
            if(tmpInt ==0 ){
                mState = ClassNotificationState.STATE_TBD;
            }else if (tmpInt == 1){
                mState = ClassNotificationState.STATE_ACCEPTED;
            }else if (tmpInt == 2){
                mState = ClassNotificationState.STATE_DECLINED;
            }
        }catch (Exception e){

        }

    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        // Starting at 0 means a null mState serializes as 0, so a parsed state of 3 is written
        // back out as 0.
        int state = 0;
        if( mState ==  ClassNotificationState.STATE_TBD){
            state = 0;
        }else if (mState == ClassNotificationState.STATE_ACCEPTED){
            state = 1;
        }else if (mState == ClassNotificationState.STATE_DECLINED){
            state = 2;
        }
        try{
            object.put("state",state);
        }catch (Exception e){

        }

        try{
            object.put("class",mClassInfo.toJSONObject());
        }catch (Exception e){

        }
        return object;
    }

    @Override
    public String toString() {
        return "PiPiNewClassNotification{" +
                "mClassInfo=" + mClassInfo +
                ", mState=" + mState +
                '}';
    }
}
