/*
 * Holds a path, a URL and a PiPiImageInfo parsed from the data sub-object of a JSON record; Parse
 * creates the instance and runs parseData.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiImageData extends PiPiData
{
    public static PiPiImageData Parse(JSONObject object)
    {
        PiPiImageData image = new PiPiImageData();
        if(image != null)
        {
            image.parseData(object);
        }
        return image;
    }

    /**
     * Unlike PiPiImage, these start as null and stay null when their keys are missing.
     */
    private String mPath;
    private String mUrl;
    private PiPiImageInfo mImage;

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

    public PiPiImageInfo getmImage() {
        return mImage;
    }

    public void setmImage(PiPiImageInfo mImage) {
        this.mImage = mImage;
    }

    @Override
    protected void parseData(JSONObject object)
    {
        super.parseData(object);
        try {
            // getString throws on a missing key; the stack trace is printed and the field keeps
            // its previous value.
            mPath = object.getString("path");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            mUrl = object.getString("url");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A missing or non-object data key throws here, so mImage keeps its previous value
            // without any log.
            JSONObject tmpObj = object.getJSONObject("data");
            mImage = PiPiImageInfo.Parse(tmpObj);
        }catch (Exception e){

        }
    }

    @Override
    public String toString() {
        return "PiPiImageData{" +
                "mPath='" + mPath + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mImage=" + mImage +
                '}';
    }
}
