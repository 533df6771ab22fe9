/*
 * Holds the data for sharing a page: title, description text, image URL, link and an optional
 * structured image. parse reads them from JSON after the base class reads its share, with each key
 * in its own try block.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiShareInfo extends PiPiData{
    private String mTitle;
    private String mContent;
    private String mImageUrl;
    private String mLink;
    private PiPiImage mImage;

    public static PiPiShareInfo parse(JSONObject object){
        PiPiShareInfo shareInfo = new PiPiShareInfo();
        shareInfo.parseData(object);
        return shareInfo;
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

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String mLink) {
        this.mLink = mLink;
    }

    public PiPiImage getmImage() {
        return mImage;
    }

    public void setmImage(PiPiImage mImage) {
        this.mImage = mImage;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);
        try {
            this.mTitle = object.optString("title");
        }
        catch (Exception e) {
        }
        try {
            // The description arrives under desc; like the other strings, a missing key gives an
            // empty string through optString.
            this.mContent = object.optString("desc");
        }
        catch (Exception e) {
        }
        try {
            // The URL string under imgUrl and the image object under image are read independently,
            // and neither fills in for the other.
            this.mImageUrl = object.optString("imgUrl");
        }
        catch (Exception e) {
        }
        try {
            this.mLink = object.optString("link");
        }
        catch (Exception e) {
        }
        try {
            JSONObject imageObj = object.optJSONObject("image");
            // Only a present image object is parsed, so mImage stays null when the key is absent.
            if (imageObj != null) {
                this.mImage = PiPiImage.Parse(imageObj);
            }
        }
        catch (Exception e) {
        }

    }
}
