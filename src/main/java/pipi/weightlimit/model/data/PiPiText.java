/*
 * Wraps a single piece of text content. Parse and parseData read it from the "content" key, and
 * toJSONObject writes it back under the same key. The text stays "" until it is parsed or set.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiText extends PiPiData {

    /**
     * 文字内容
     */
    private String mContent = "";

    /**
     * @param object 需要创建对象的json对象
     * @return 返回创建的记事本的对象
     */
    public static PiPiText Parse(JSONObject object) {
        PiPiText piPiText = new PiPiText();
        if (piPiText != null) {
            piPiText.parseData(object);
        }
        return piPiText;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    @Override
    public String toString() {
        return "text{" +
                "content='" + mContent + '\'' +
                '}';
    }

    /**
     * 解析数据
     *
     * @param object
     */
    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        //文字内容
        try {
            // optString gives "" for a missing "content", so mContent is never null straight after
            // parsing.
            mContent = object.optString("content");
        } catch (Exception e) {
            e.printStackTrace();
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
        //文字内容
        try {
            // Only "content" is written to the output; no id key is added.
            object.put("content", mContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
