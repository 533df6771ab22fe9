/*
 * Holds one picture's URL, pixel width and height, MIME type and path. It reads them from JSON and
 * writes them back under the same five keys, so the data survives a round trip.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

/**
 * 图片信息
 */
public class PiPiImage extends PiPiData
{
    /**
     * Creates an empty image and fills it through parseData.
     */
    public static PiPiImage Parse(JSONObject object)
    {
        PiPiImage image = new PiPiImage();
        if(image != null)
        {
            image.parseData(object);
        }
        return image;
    }

    private String mUrl = "";    ///< 图片的URL地址
    private int mWidth = 0;    ///< 图片的宽度
    private int mHeight = 0;    ///< 图片的高度
    private String mMime = "";
    private String mPath = "";

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmMime() {
        return mMime;
    }

    public void setmMime(String mMime) {
        this.mMime = mMime;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String path) {
        mPath = path;
    }

    @Override
    protected void parseData(JSONObject object)
    {
        super.parseData(object);

        try
        {
            // getString throws on a missing key, and the empty catch keeps the empty-string
            // default; the optInt reads below give 0 for a missing width or height.
            mUrl = object.getString("url");
        }
        catch(Exception e)
        {
        }

        try
        {
            mWidth = object.optInt("width");
        }
        catch(Exception e)
        {

        }

        try
        {
            mHeight = object.optInt("height");
        }
        catch(Exception e)
        {

        }
        try{
            mMime = object.getString("mime");
        }catch (Exception e){

        }
        try{
            mPath = object.getString("path");
        }catch (Exception e){

        }
    }

    @Override
    public String toString()
    {
        return "PiPiImage{" +
                "mUrl='" + mUrl + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mMime='" + mMime + '\'' +
                ", mPath='" + mPath + '\'' +
                '}';
    }

    @Override
    public JSONObject toJSONObject(){
        // All five keys are written even when empty or zero, so Parse on this output restores the
        // same values.
        JSONObject object = new JSONObject();
        try {
            object.put("url", mUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("width", mWidth);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            object.put("height", mHeight);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            object.put("mime", mMime);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            object.put("path", mPath);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }
}
