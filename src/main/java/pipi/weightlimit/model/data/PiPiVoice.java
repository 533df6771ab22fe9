/*
 * A voice clip record with a local path, a remote url, a length in seconds and a read flag. Parse
 * builds it and fills it through parseData. parseData reads each key in its own try block, so any
 * key that is missing or malformed keeps its field default: "" for the paths, 0 seconds and false.
 * toJSONObject writes url, time and is_read; the local path stays only in memory.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiVoice extends PiPiData {

    /**
     * 本地语音路径
     */
    private String mPath = "";

    /**
     * 远程语音路径
     */
    private String mUrl = "";

    /**
     * 语音时间秒数
     */
    private int mSeconds = 0;

    /**
     * 是否已读
     */
    private boolean mIsRead = false;

    /**
     * 根据json创建对应的语音对象
     *
     * @param object 需要创建对象的json对象
     * @return 返回创建的语音对象
     */
    public static PiPiVoice Parse(JSONObject object) {
        PiPiVoice voice = new PiPiVoice();
        if (voice != null) {
            voice.parseData(object);
        }
        return voice;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public int getmSeconds() {
        return mSeconds;
    }

    public void setmSeconds(int mSeconds) {
        this.mSeconds = mSeconds;
    }

    public boolean ismIsRead() {
        return mIsRead;
    }

    public void setmIsRead(boolean mIsRead) {
        this.mIsRead = mIsRead;
    }

    /**
     * 解析数据
     *
     * @param object
     */
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        //本地语音路径
        try {
            // getString throws when "path" is missing, and the catch leaves mPath at "".
            mPath = object.getString("path");
        } catch (Exception ex) {
        }
        //远程语音路径
        try {
            mUrl = object.getString("url");
        } catch (Exception ex) {
        }
        //语音时间秒数
        try {
            // The JSON key is "time", but it holds the seconds. getInt throws when the key is
            // missing or not numeric, which keeps mSeconds at 0, and a fractional value such as
            // 12.8 is stored as 12.
            mSeconds = object.getInt("time");
        } catch (Exception ex) {
        }
        //是否已读
        try {
            // optBoolean gives false when "is_read" is missing, and it also accepts the string
            // "true".
            mIsRead = object.optBoolean("is_read");
        } catch (Exception ex) {
        }

    }

    @Override
    public String toString() {
        return "PiPiVoice{" +
                "mPath='" + mPath + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mSeconds=" + mSeconds +
                ", mIsRead=" + mIsRead +
                '}';
    }

    /**
     * 组装数据对象
     *
     * @return 一个JSON对象
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        //远程语音路径
        try {
            object.put("url", mUrl);
        } catch (Exception e) {
        }
        //语音时间秒数
        try {
            // The seconds go out under "time", the same key that parseData reads them from.
            object.put("time", mSeconds);
        } catch (Exception e) {
        }
        //是否已读
        try {
            object.put("is_read", mIsRead);
        } catch (Exception e) {
        }
        return object;
    }
}
