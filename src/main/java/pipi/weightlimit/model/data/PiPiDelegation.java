/*
 * Holds one string identifier with a plain getter and setter.
 */
package pipi.weightlimit.model.data;

public class PiPiDelegation {

    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
