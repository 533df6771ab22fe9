/*
 * Models a card entry read from JSON: an image URL, a type, a qualification code, weight and body
 * fat as strings, a creation time and a comment flag. Parse fills a default-initialized instance
 * through parseData, which first runs the base parser and then reads each key in its own try
 * block.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiCardInfo extends PiPiData {
	private String mUrl;
	private String mType;
	private int mQualified;
	private String mWeight;
	private String mFat;
	private String mUserID;
	private String mTime;
	private boolean mIsEmpty;
	private boolean mHasComment;

	/**
	 * The defaults keep every string non-null before parsing. mUserID and mIsEmpty are never read
	 * from JSON, so they change only through their setters.
	 */
	public PiPiCardInfo() {
		mUrl = "";
		mType = "";
		mQualified = 0;
		mWeight = "";
		mFat = "";
		mUserID="";
		mTime ="";
		mIsEmpty=false;
		mHasComment=false;
	}

	public static PiPiCardInfo Parse(JSONObject object) {
		PiPiCardInfo cardInfo = new PiPiCardInfo();
		if (cardInfo != null) {
			cardInfo.parseData(object);
		}
		return cardInfo;
	}

	public boolean ismIsEmpty() {
		return mIsEmpty;
	}

	public void setmIsEmpty(boolean mIsEmpty) {
		this.mIsEmpty = mIsEmpty;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public int getmQualified() {
		return mQualified;
	}

	public void setmQualified(int mQualified) {
		this.mQualified = mQualified;
	}

	public String getmWeight() {
		return mWeight;
	}

	public void setmWeight(String mWeight) {
		this.mWeight = mWeight;
	}

	public String getmFat() {
		return mFat;
	}

	public void setmFat(String mFat) {
		this.mFat = mFat;
	}

	public String getmUserID() {
		return mUserID;
	}

	public void setmUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public boolean ismHasComment() {
		return mHasComment;
	}

	public void setmHasComment(boolean mHasComment) {
		this.mHasComment = mHasComment;
	}

	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		try {
			mUrl = object.optString("url");
		} catch (Exception e) {
		}
		try {
			mType = object.optString("type");
		} catch (Exception e) {
		}
		try {
			mQualified = object.optInt("qualified");
		} catch (Exception e) {
		}
		try {
			mWeight = object.optString("weight");
		} catch (Exception e) {
		}
		try {
			// JSON keys differ from field names: body_fat fills mFat and created_at fills mTime.
			mFat = object.optString("body_fat");
		} catch (Exception e) {
		}

		try {
			mTime = object.optString("created_at");
		} catch (Exception e) {
		}

		// A has_comment of 1 sets true, and 0 (including a missing key, read as 0) sets false. Any
		// other value, such as 2, leaves the earlier value, which is false on a fresh instance.
		try{
			int code = object.optInt("has_comment");
			if (code == 0) {
				mHasComment = false;
			} else if (code == 1) {
				mHasComment = true;
			}
		}catch (Exception e){}


	}

	/**
	 * Lists only URL, type, qualification, weight and fat; the ID, user, time and both flags are
	 * left out.
	 */
	@Override
	public String toString() {
		return "PiPiCardInfo{" +
				"mUrl='" + mUrl + '\'' +
				", mType='" + mType + '\'' +
				", mQualified=" + mQualified +
				", mWeight='" + mWeight + '\'' +
				", mFat='" + mFat + '\'' +
				'}';
	}
}
