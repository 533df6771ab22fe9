/*
 * Pairs a weight card's owning user with its card info. Parse and parseData fill both from the
 * "user" and "info" objects of a JSON object, and toString formats them for display.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiWeightCardInfo extends PiPiData {

    /**
     * 体重卡片所属的用户信息
     */
    private PiPiUser mUser;

    /**
     * 体重卡信息
     */
    private PiPiCardInfo mCardInfo;

    public static PiPiWeightCardInfo Parse(JSONObject object) {
        PiPiWeightCardInfo cardInfo = new PiPiWeightCardInfo();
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

    public PiPiCardInfo getmCardInfo() {
        return mCardInfo;
    }

    public void setmCardInfo(PiPiCardInfo mCardInfo) {
        this.mCardInfo = mCardInfo;
    }

    /**
     * 解析数据
     *
     * @param object
     */
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        //体重卡片所属的用户
        try {
            // getJSONObject throws when "user" is missing or is not an object, and the catch
            // leaves mUser null.
            mUser = PiPiUser.parse(object.getJSONObject("user"));
        } catch (Exception e) {

        }
        //体重卡信息
        try {
            // "info" is read in a separate try block, so a missing "user" still lets the card info
            // parse, and a missing "info" does not affect the user.
            mCardInfo = PiPiCardInfo.Parse(object.getJSONObject("info"));
        } catch (Exception e) {

        }
    }

    @Override
    public String toString() {
        return "PiPiWeightCardInfo{" +
                "mUser=" + mUser +
                ", mCardInfo=" + mCardInfo +
                '}';
    }
}
