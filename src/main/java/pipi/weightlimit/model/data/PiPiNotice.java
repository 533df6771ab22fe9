/*
 * Holds a notice with a title, content and publish time in seconds, plus read and popped-up flags.
 * parseData and toJSONObject handle only title, content and time. The two flags are set only
 * through their setters and never come from or go into JSON.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

/**
 * 班级公告: id, 标题, 内容, 发布时间(秒). 是否已读、是否已弹出只在本地保存, 不写进 JSON.
 */
public class PiPiNotice extends PiPiData {

    /**
     * 标题
     */
    private String mTitle = "";

    /**
     * 内容
     */
    private String mContent = "";

    /**
     * 发布时间(秒)
     */
    private long mTime;

    /**
     * 是否已读
     */
    private boolean mIsRead;

    /**
     * 是否已弹出
     */
    private boolean mIsPopup;

    public static PiPiNotice Parse(JSONObject object) {
        PiPiNotice notice = new PiPiNotice();
        notice.parseData(object);
        return notice;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public boolean ismIsRead() {
        return mIsRead;
    }

    public void setmIsRead(boolean mIsRead) {
        this.mIsRead = mIsRead;
    }

    public boolean ismIsPopup() {
        return mIsPopup;
    }

    public void setmIsPopup(boolean mIsPopup) {
        this.mIsPopup = mIsPopup;
    }

    @Override
    protected void parseData(JSONObject object) {
        // Base parsing runs first, so whatever it reads is set before the notice's own fields.
        super.parseData(object);
        try {
            mTitle = object.optString("title");
        } catch (Exception e) {
        }
        try {
            mContent = object.optString("content");
        } catch (Exception e) {
        }
        try {
            // optLong yields 0 when "time" is missing or not numeric, so such a notice carries
            // time 0.
            mTime = object.optLong("time");
        } catch (Exception e) {
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Starts from the base class object, so whatever super.toJSONObject() writes is kept, and
        // the three fields are added on top of it.
        JSONObject object = super.toJSONObject();
        try {
            object.put("title", mTitle);
        } catch (Exception e) {
        }
        try {
            object.put("content", mContent);
        } catch (Exception e) {
        }
        try {
            object.put("time", mTime);
        } catch (Exception e) {
        }
        return object;
    }
}
