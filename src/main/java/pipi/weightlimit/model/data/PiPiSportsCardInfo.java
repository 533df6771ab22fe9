/*
 * A summary view of a sports card: the owning user, a list of type strings and a creation-time
 * string. It is read from JSON only and has toString for display. Parse builds the object and
 * hands it to parseData, which reads "user", "items" and "created_at" in separate try blocks after
 * the base parsing, and prints the parsed user and types to standard output.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiSportsCardInfo extends PiPiData {

    /**
     * 运动卡片所属的用户信息
     */
    private PiPiUser mUser;

    /**
     * 运动卡所包含的类型
     */
    private ArrayList<String> mType;

    /**
     * 添加运动的时间
     */
    private String mTime;


    public static PiPiSportsCardInfo Parse(JSONObject object) {
        PiPiSportsCardInfo cardInfo = new PiPiSportsCardInfo();
        if (cardInfo != null) {
            cardInfo.parseData(object);
        }
        return cardInfo;
    }

    public PiPiUser getmUser() {
        return mUser;
    }

    public void setmUser(PiPiUser mUser) {
        this.mUser = mUser;
    }

    public ArrayList<String> getmType() {
        return mType;
    }

    public void setmType(ArrayList<String> mType) {
        this.mType = mType;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    /**
     * 解析数据
     *
     * @param object
     */
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        //运动卡片所属的用户
        try {
            // getJSONObject throws when "user" is missing or is not an object. The catch leaves
            // mUser null, and the print on the next line is skipped.
            mUser = PiPiUser.parse(object.getJSONObject("user"));
            System.out.println("user = " + mUser.toString());
        } catch (Exception e) {

        }
        //运动卡包含的类型
        try {
            // getJSONArray throws when "items" is missing, which leaves mType null. When "items"
            // is present, mType is a fresh list, and an element that fails to read leaves only the
            // strings before it.
            JSONArray array  = object.getJSONArray("items");
            if (array != null){
                mType = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    mType.add(array.getString(i));
                }
            }
            System.out.println("mtype = " + mType.toString());
        }catch (Exception e){

        }
        //运动卡创建的时间
        try {
            // The creation time is kept as the raw string from the JSON; optString gives "" when
            // "created_at" is missing.
            mTime = object.optString("created_at");
        } catch (Exception e) {
        }

    }

    @Override
    public String toString() {
        return "PiPiSportsCardInfo{" +
                "mUser=" + mUser +
                ", mType=" + mType +
                ", mTime='" + mTime + '\'' +
                ", mID='" + getID() + '\'' +
                '}';
    }
}
