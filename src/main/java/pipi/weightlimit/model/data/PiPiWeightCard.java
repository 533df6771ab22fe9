/*
 * A weight record card holding weight and body fat as strings, a permission value, the owner's
 * remark, comments from others, the owning user and a timestamp. The constructor sets the string
 * fields to "" and the permission to 0 before Parse runs parseData, so a key that fails to read
 * keeps those defaults. parseData reads each key in its own try block after the base class has
 * parsed. toJSONObject writes id and the same keys back, leaving out "user" when there is no owner
 * and "comments" when the list is null.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiWeightCard extends PiPiData {

    /**
     * 体重
     */
    private String mWeight;

    /**
     * 脂肪
     */
    private String mBodyFat;

    /**
     * 权限值
     */
    private int mPermission;

    /**
     * 体重评论列表
     */
    private ArrayList<PiPiMealComment> mComments = new ArrayList<>();

    /**
     * 文字点评
     */
    private String mComment;

    /**
     * 所属的用户信息
     */
    private PiPiUser mOwner;

    /**
     * 添加的时间
     */
    private long mTime;

    /**
     * By the time parseData runs, the comments list initializer and the constructor defaults have
     * already been applied.
     */
    public static PiPiWeightCard Parse(JSONObject object) {

        PiPiWeightCard weightCard = new PiPiWeightCard();
        if (weightCard != null) {
            weightCard.parseData(object);
        }

        return weightCard;

    }


    /**
     * Because of these defaults, a card with unset fields still writes "weight":"", "body_fat":"",
     * "permission":0 and "comment":"" instead of dropping those keys.
     */
    public PiPiWeightCard() {

        mWeight = "";
        mBodyFat = "";
        mPermission = 0;
        mComment = "";

    }


    public String getmWeight() {
        return mWeight;
    }

    public void setmWeight(String mWeight) {
        this.mWeight = mWeight;
    }

    public String getmBodyFat() {
        return mBodyFat;
    }

    public void setmBodyFat(String mBodyFat) {
        this.mBodyFat = mBodyFat;
    }

    public int getmPermission() {
        return mPermission;
    }

    public void setmPermission(int mPermission) {
        this.mPermission = mPermission;
    }

    public String getmComment() {
        return mComment;
    }

    public void setmComment(String mComment) {
        this.mComment = mComment;
    }

    public ArrayList<PiPiMealComment> getmComments() {
        return mComments;
    }

    public void setmComments(ArrayList<PiPiMealComment> mComments) {
        this.mComments = mComments;
    }

    public PiPiUser getmOwner() {
        return mOwner;
    }

    public void setmOwner(PiPiUser mOwner) {
        this.mOwner = mOwner;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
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

        //体重
        try {
            // Weight is kept as the string it arrives as, so "65.5" round-trips unchanged.
            // getString throws when the key is missing, and the catch leaves the "" default.
            mWeight = object.getString("weight");
        } catch (Exception e) {
        }

        //脂肪
        try {
            mBodyFat = object.getString("body_fat");
        } catch (Exception e) {
        }
        //权限值
        try {
            // getInt throws when "permission" is missing or not numeric, which leaves mPermission
            // at 0.
            mPermission = object.getInt("permission");
        } catch (Exception e) {
        }
        //文字描述
        try {
            // optString gives "" when "comment" is missing, the same value the constructor set.
            mComment = object.optString("comment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //评论
        JSONArray tmpArray = null;
        try {
            // Comments are appended to the existing list. A missing key skips the loop, and a bad
            // element keeps only the comments before it.
            tmpArray = object.optJSONArray("comments");
            if (tmpArray != null) {
                for (int i = 0; i < tmpArray.length(); i++) {
                    mComments.add(PiPiMealComment.parse(tmpArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //用户信息
        try {
            // The owner is replaced only when "user" is a JSON object; otherwise mOwner stays
            // null.
            JSONObject userObj = object.optJSONObject("user");
            if (userObj != null) {
                mOwner = PiPiUser.parse(userObj);
            }
        } catch (Exception ex) {
        }
        //添加时间
        try {
            // optLong gives 0 when "time" is missing or is not numeric.
            mTime = object.optLong("time");
        } catch (Exception ex) {
        }

    }

    /**
     * 组装数据对象
     *
     * @return 一个JSON对象
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        //id
        try {
            object.put("id", getID());
        } catch (Exception e) {
        }
        //体重
        try {
            // Weight and body fat are written as the strings held, with no numeric conversion.
            object.put("weight", mWeight);
        } catch (Exception e) {
        }
        //脂肪
        try {
            object.put("body_fat", mBodyFat);
        } catch (Exception e) {
        }

        //权限值
        try {
            object.put("permission", mPermission);
        } catch (Exception e) {
        }
        //文字描述
        try {
            object.put("comment", mComment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //评论
        try {
            // The null check covers a list cleared through setmComments(null); an empty list still
            // writes "comments":[].
            if (mComments != null) {
                JSONArray tmpArray = new JSONArray();
                for (PiPiMealComment tmpImage : mComments) {
                    JSONObject tmpObject = tmpImage.toJSONObject();
                    tmpArray.put(tmpObject);
                }
                object.put("comments", tmpArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //用户信息
        try {
            // "user" is left out of the output when there is no owner.
            if (mOwner != null) {
                object.put("user", mOwner.toJSONObject());
            }
        } catch (Exception e) {
        }
        //时间
        try {
            // "time" is always written, as 0 if it was never parsed or set.
            object.put("time", mTime);
        } catch (Exception e) {
        }
        return object;

    }
}
