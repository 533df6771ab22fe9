/*
 * Describes one sports item with a name and numeric type taken from JSON, plus an icon resource
 * and a selected flag that live only in memory. The name is stored under the JSON key "items" both
 * when parsing and when serialising, so the two directions stay symmetric.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

/**
 * 运动卡里的一个运动项目. JSON 里名称的 key 是 "items", 与上传运动卡时的 {"items": 名称} 相同;
 * 类型(1 Keep, 2 Seven, 3 跑步, 4 其他)的 key 是 "type". 图标和选中状态只在界面上使用.
 */
public class PiPiSportsItem extends PiPiData {

    /**
     * 项目名称
     */
    private String mName = "";

    /**
     * 项目类型, 0 表示未知
     */
    private int mType;

    /**
     * 图标资源
     */
    private int mResId;

    /**
     * 是否选中
     */
    private boolean mSelected;

    public static PiPiSportsItem Parse(JSONObject object) {
        PiPiSportsItem item = new PiPiSportsItem();
        item.parseData(object);
        return item;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try {
            mName = object.optString("items");
        } catch (Exception e) {
        }
        try {
            // optInt returns 0 for a missing or non-numeric "type", which matches the unknown
            // value documented on mType.
            mType = object.optInt("type");
        } catch (Exception e) {
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // A fresh object, not super.toJSONObject(), so only "items" and "type" are written, and
        // the icon and selection state are dropped.
        JSONObject object = new JSONObject();
        try {
            object.put("items", mName);
        } catch (Exception e) {
        }
        try {
            object.put("type", mType);
        } catch (Exception e) {
        }
        return object;
    }
}
