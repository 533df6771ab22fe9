/*
 * Models an image reference with a URL, a MIME type and a pixel size, parsed from JSON. parse
 * starts from the constructor defaults and then runs parseData.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiAvatar extends PiPiData {

	private String mMimetype;
	private String mUrl;
	private int mWidth;
	private int mHeight;

	/**
	 * Before parsing, the getters return empty strings and zero sizes rather than null.
	 */
	public PiPiAvatar() {
		mUrl = "";
		mMimetype = "";
		mHeight =0;
		mWidth =0;
	}
	public static PiPiAvatar parse(JSONObject object) {
		PiPiAvatar avater = new PiPiAvatar();
		if (avater != null) {
			avater.parseData(object);
		}
		return avater;
	}

	public String getmMimetype() {
		return mMimetype;
	}

	public void setmMimetype(String mMimetype) {
		this.mMimetype = mMimetype;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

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

	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		// Each field is overwritten on parse. A missing url or mimetype becomes an empty string,
		// and a missing or non-numeric size becomes 0, matching the constructor defaults.
		try {
			mUrl = object.optString("url");
		} catch (Exception e) {
		}
		try {
			mMimetype = object.optString("mimetype");
		} catch (Exception e) {
		}
		try {
			mHeight = object.optInt("height");
		} catch (Exception e) {
		}
		try {
			mWidth = object.optInt("width");
		} catch (Exception e) {
		}
	}

	@Override
	public String toString() {
		return "avatar{" +
				"mimetype='" + mMimetype + '\'' +
				", url='" + mUrl + '\'' +
				", width=" + mWidth +
				", height=" + mHeight +
				'}';
	}

}
