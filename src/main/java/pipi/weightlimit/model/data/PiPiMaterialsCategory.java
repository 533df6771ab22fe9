/*
 * Represents a materials category with a title and a parent ID, built from JSON by the static
 * parse factory and parseData.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiMaterialsCategory extends PiPiData {
    private String mTitle = "";
    private String mParentID = "";

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmParentID() {
        return mParentID;
    }

    public void setmParentID(String mParentID) {
        this.mParentID = mParentID;
    }

    public static PiPiMaterialsCategory parse(JSONObject object){
        PiPiMaterialsCategory piPiMaterialsCategory = new PiPiMaterialsCategory();
        if(piPiMaterialsCategory != null){
            piPiMaterialsCategory.parseData(object);
        }
        return piPiMaterialsCategory;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        // optString does not throw for a missing key and gives "" instead, so mTitle is "" when
        // "title" is absent.
        try{
            mTitle = object.optString("title");
        }catch (Exception e){

        }

        // getString throws when "parent_id" is missing; the empty catch absorbs it and mParentID
        // keeps its prior value.
        try{
            mParentID = object.getString("parent_id");
        }catch (Exception e){

        }

    }
}
