/*
 * Holds one region row read from JSON: region id, parent id and region name. Each field is read
 * with optString, so a missing key leaves an empty string, and toString returns only the name.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

/**
 * assets/area.json 中的一行: 地区 id, 上级 id, 地区名称. 滚轮上显示的是地区名称.
 */
public class CityEntity extends PiPiData {

    private String REGION_ID = "";

    private String PARENT_ID = "";

    private String REGION_NAME = "";

    /**
     * Public entry point, because parseData is protected; it runs the override below, which first
     * applies the base class parsing.
     */
    public void parse(JSONObject object) {
        parseData(object);
    }

    public String getREGION_ID() {
        return REGION_ID;
    }

    public String getPARENT_ID() {
        return PARENT_ID;
    }

    public String getREGION_NAME() {
        return REGION_NAME;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try {
            REGION_ID = object.optString("REGION_ID");
        } catch (Exception e) {
        }
        try {
            PARENT_ID = object.optString("PARENT_ID");
        } catch (Exception e) {
        }
        try {
            REGION_NAME = object.optString("REGION_NAME");
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return REGION_NAME;
    }
}
