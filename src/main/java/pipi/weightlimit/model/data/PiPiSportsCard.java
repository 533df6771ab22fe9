/*
 * A sports record card holding a list of exercise items, comments from others, the owner's own
 * remark, the owning user and a timestamp. Parse creates a card and runs parseData, which reads
 * the base fields first and then each key in its own try block, so one bad key does not stop the
 * rest. toJSONObject writes the same keys back ("data", "comment", "comments", "user", "time") and
 * adds "id". The two lists start empty when the object is created, and parsing appends to them
 * rather than replacing them.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiSportsCard extends PiPiData {

    /**
     * 运动项目列表
     */
    private ArrayList<PiPiSportsItem> mItems = new ArrayList<>();

    /**
     * 评论列表
     */
    private ArrayList<PiPiMealComment> mComments = new ArrayList<>();

    /**
     * 自己的点评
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

    public static PiPiSportsCard Parse(JSONObject object) {
        PiPiSportsCard sportsCard = new PiPiSportsCard();
        if (sportsCard != null) {
            sportsCard.parseData(object);
        }
        return sportsCard;
    }

    /**
     * Starting at "" means toJSONObject writes "comment":"" for a card that was never given a
     * remark.
     */
    public PiPiSportsCard() {
        mComment = "";
    }

    public ArrayList<PiPiSportsItem> getmItems() {
        return mItems;
    }

    public void setmItems(ArrayList<PiPiSportsItem> mItems) {
        this.mItems = mItems;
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

        //运动项目列表
        try {
            // getJSONArray throws when "data" is missing or is not an array, and the catch leaves
            // mItems empty. A bad element ends the loop early: for [a, 5, c], getJSONObject(1)
            // throws and only a is kept.
            JSONArray tmpArray = object.getJSONArray("data");
            if (tmpArray != null) {
                for (int i = 0; i < tmpArray.length(); i++) {
                    // This appends to the existing list, so calling parseData again on the same
                    // card would add to the items already there.
                    mItems.add(PiPiSportsItem.Parse(tmpArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
        }
        //点评
        try {
            // optString returns "" when "comment" is missing, matching the constructor default.
            mComment = object.optString("comment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //评论
        JSONArray tmpArray = null;
        try {
            // Unlike "data", this key is read with optJSONArray, so a missing "comments" just
            // skips the loop. A bad element still cuts the list short, keeping only the comments
            // before it.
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

        //运动项目列表
        try {
            // The null check covers a list cleared through setmItems(null); an empty list still
            // writes "data":[].
            if (mItems != null) {
                JSONArray tmpArray = new JSONArray();
                for (int i = 0; i < mItems.size(); i++) {
                    tmpArray.put(mItems.get(i).toJSONObject());
                }
                object.put("data", tmpArray);
            }
        } catch (Exception e) {
        }
        //点评
        try {
            // If the comment was set to null through the setter, JSONObject.put with a null value
            // removes the key, so "comment" is left out.
            object.put("comment", mComment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //评论
        try {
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
            object.put("time", mTime);
        } catch (Exception e) {
        }
        return object;
    }

}
