/*
 * Reads the "message" string of a logout response through the static Parse factory.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiLogout extends PiPiData{
    /**
     * Null until parseData runs; after parsing it is "" when the JSON has no "message" key, since
     * optString falls back to an empty string.
     */
    private String mMessage;

    public static PiPiLogout Parse (JSONObject object) {
        PiPiLogout piPiLogout = new PiPiLogout();
        if (piPiLogout != null){
            piPiLogout.parseData(object);
        }
        return piPiLogout;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try{
            mMessage = object.optString("message");
        }catch (Exception e){

        }
    }
}
