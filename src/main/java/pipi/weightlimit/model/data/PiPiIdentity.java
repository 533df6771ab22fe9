/*
 * Models a member's identity as a key plus a display name. The static Parse factory fills it from
 * JSON, and toJSONObject writes the same two keys back, so a parsed object round-trips.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

/**
 * 成员在班级或群里的身份: key("student", "creator", "user"...)和显示的名称.
 */
public class PiPiIdentity extends PiPiData {

    /**
     * 身份标识
     */
    private String mKey = "";

    /**
     * 身份名称
     */
    private String mName = "";

    /**
     * Creates an empty instance and fills it through parseData; keys missing from the JSON leave
     * empty strings, because optString returns an empty string for absent keys.
     */
    public static PiPiIdentity Parse(JSONObject object) {
        PiPiIdentity identity = new PiPiIdentity();
        identity.parseData(object);
        return identity;
    }

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try {
            mKey = object.optString("key");
        } catch (Exception e) {
        }
        try {
            mName = object.optString("name");
        } catch (Exception e) {
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Starts from a fresh object rather than from super.toJSONObject(), so only key and name
        // are written.
        JSONObject object = new JSONObject();
        try {
            object.put("key", mKey);
        } catch (Exception e) {
        }
        try {
            object.put("name", mName);
        } catch (Exception e) {
        }
        return object;
    }

    @Override
    public String toString() {
        return "PiPiIdentity{" +
                "mKey='" + mKey + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }
}
