/*
 * Represents a link with url, title, content, an optional nested image object and a separate image
 * url string. Parse builds an instance through parseData, which reads each field by key and hands
 * the nested "image" object to PiPiImage.Parse; toJSONObject writes the same keys back. Each field
 * is read or written in its own try block, so a failure on one key does not stop the others.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

/**
 * 链接消息(也用于评估报告): 地址, 标题, 内容, 图片.
 */
public class PiPiLink extends PiPiData {

    /**
     * 链接地址
     */
    private String mUrl = "";

    /**
     * 标题
     */
    private String mTitle = "";

    /**
     * 内容
     */
    private String mContent = "";

    /**
     * 图片
     */
    private PiPiImage mImage;

    /**
     * 图片地址
     */
    private String mImageUrl = "";

    public static PiPiLink Parse(JSONObject object) {
        PiPiLink link = new PiPiLink();
        link.parseData(object);
        return link;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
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

    public PiPiImage getmImage() {
        return mImage;
    }

    public void setmImage(PiPiImage mImage) {
        this.mImage = mImage;
    }

    /**
     * Only a setter exists for the image url; in the shown code the value is read back only by
     * toJSONObject and toString.
     */
    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try {
            mUrl = object.optString("url");
        } catch (Exception e) {
        }
        try {
            mTitle = object.optString("title");
        } catch (Exception e) {
        }
        try {
            mContent = object.optString("content");
        } catch (Exception e) {
        }
        try {
            // optJSONObject returns null when "image" is absent or not an object, so mImage then
            // keeps its previous value, which is null on a fresh instance.
            JSONObject imageObj = object.optJSONObject("image");
            if (imageObj != null) {
                mImage = PiPiImage.Parse(imageObj);
            }
        } catch (Exception e) {
        }
        try {
            mImageUrl = object.optString("image_url");
        } catch (Exception e) {
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Builds a new object instead of extending super.toJSONObject(), so no base class fields
        // are included.
        JSONObject object = new JSONObject();
        try {
            object.put("url", mUrl);
        } catch (Exception e) {
        }
        try {
            object.put("title", mTitle);
        } catch (Exception e) {
        }
        try {
            object.put("content", mContent);
        } catch (Exception e) {
        }
        try {
            // The "image" key is left out entirely when no image is set, whereas "image_url" is
            // always written, as an empty string by default.
            if (mImage != null) {
                object.put("image", mImage.toJSONObject());
            }
        } catch (Exception e) {
        }
        try {
            object.put("image_url", mImageUrl);
        } catch (Exception e) {
        }
        return object;
    }

    @Override
    public String toString() {
        return "PiPiLink{" +
                "mUrl='" + mUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mImage=" + mImage +
                ", mImageUrl='" + mImageUrl + '\'' +
                '}';
    }
}
