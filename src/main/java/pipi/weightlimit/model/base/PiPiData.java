/*
 * Base data model with a string id that defaults to empty. parseData reads "id" only when it is
 * present, toJSONObject writes it, and toJsonString serializes that object.
 */
package pipi.weightlimit.model.base;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据模型基类: 带 id, 从 JSON 解析, 转成 JSON
 */
public class PiPiData implements Serializable {

    private String mID = "";

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }

    protected void parseData(JSONObject jsonObject) {
        // A null object or a missing "id" key leaves the current id unchanged.
        if (jsonObject != null && jsonObject.has("id")) {
            mID = jsonObject.optString("id");
        }
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", getID());
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public String toJsonString() {
        return toJSONObject().toString();
    }
}
