/*
 * Holds an image's name, MIME type, size, height and width read from a JSON object. The static
 * Parse factory builds an empty instance and passes the JSON to parseData. parseData reads each
 * key in its own try block, so a missing or malformed key leaves only that field at its default
 * ("" or 0) and prints a stack trace. Getters and setters expose the fields, and toString renders
 * all five for logging.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiImageInfo extends PiPiData{
    private String mName= "";
    private String mMime= "";
    private int mSize = 0;
    private int mHeight= 0;
    private int mWidth= 0;

    /**
     * Given a JSON object with only "name", this returns an instance whose mime is "" and whose
     * size, height and width are 0.
     */
    public static PiPiImageInfo Parse (JSONObject object){
        PiPiImageInfo piPiImageInfo = new PiPiImageInfo();
        if(piPiImageInfo != null){
            piPiImageInfo.parseData(object);
        }
        return piPiImageInfo;
    }

    public PiPiImageInfo (){

    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmMime() {
        return mMime;
    }

    public void setmMime(String mMime) {
        this.mMime = mMime;
    }

    public int getmSize() {
        return mSize;
    }

    public void setmSize(int mSize) {
        this.mSize = mSize;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    @Override
    protected void parseData(JSONObject object) {
        super.parseData(object);

        try{
            mName = object.getString("name");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            mMime = object.getString("mime");
        }catch (Exception e){
            e.printStackTrace();
        }

        // getInt throws when "size" is absent, and the catch keeps whatever mSize held before.
        try{
            mSize = object.getInt("size");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            mHeight = object.getInt("height");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            mWidth = object.getInt("width");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "PiPiImageInfo{" +
                "mName='" + mName + '\'' +
                ", mMime='" + mMime + '\'' +
                ", mSize=" + mSize +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                '}';
    }
}
