/*
 * Models an address entry parsed from JSON. It holds contact details, a province, city and area
 * hierarchy given as both names and numeric IDs, two numeric codes, and a default flag. parse
 * builds an instance and runs parseData, which calls the base parser and then reads each key in
 * its own try block.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiAddress extends PiPiData {

	private String mName;
	private String mCellPhone;
	private String mAddress;
	private boolean mIsDefault;

	private String mProvinceName;
	private int mProvinceID;
	private String mCityName;
	private int mCityID;
	private String mAreaName;
	private int mAreaID;
	private int mCyCode;
	private int mPostCode;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmCellPhone() {
		return mCellPhone;
	}

	public void setmCellPhone(String mCellPhone) {
		this.mCellPhone = mCellPhone;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public boolean ismIsDefault() {
		return mIsDefault;
	}

	public void setmIsDefault(boolean mIsDefault) {
		this.mIsDefault = mIsDefault;
	}

	public String getmProvinceName() {
		return mProvinceName;
	}

	public void setmProvinceName(String mProvinceName) {
		this.mProvinceName = mProvinceName;
	}

	public int getmProvinceID() {
		return mProvinceID;
	}

	public void setmProvinceID(int mProvinceID) {
		this.mProvinceID = mProvinceID;
	}

	public String getmCityName() {
		return mCityName;
	}

	public void setmCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public int getmCityID() {
		return mCityID;
	}

	public void setmCityID(int mCityID) {
		this.mCityID = mCityID;
	}

	public String getmAreaName() {
		return mAreaName;
	}

	public void setmAreaName(String mAreaName) {
		this.mAreaName = mAreaName;
	}

	public int getmAreaID() {
		return mAreaID;
	}

	public void setmAreaID(int mAreaID) {
		this.mAreaID = mAreaID;
	}

	public int getmCyCode() {
		return mCyCode;
	}

	public void setmCyCode(int mCyCode) {
		this.mCyCode = mCyCode;
	}

	public int getmPostCode() {
		return mPostCode;
	}

	public void setmPostCode(int mPostCode) {
		this.mPostCode = mPostCode;
	}

	public static PiPiAddress parse(JSONObject object){
		PiPiAddress address=new PiPiAddress();
		address.parseData(object);
		return address;
	}

	@Override
	protected void parseData(JSONObject object) {
		// Every field is overwritten on each parse. A missing string key yields an empty string,
		// and a missing or non-numeric int key yields 0, so reparsing a partial object clears
		// earlier values.
		super.parseData(object);

		// JSON keys differ from field names: real_name fills mName, mobile fills mCellPhone and
		// address_detail fills mAddress.
		try {
			String tmpString = object.optString("real_name");
			mName = tmpString;
		} catch (Exception e) {
		}
		try {
			String tmpString = object.optString("mobile");
			mCellPhone = tmpString;
		} catch (Exception e) {
		}
		try {
			String tmpString = object.optString("address_detail");
			mAddress = tmpString;
		} catch (Exception e) {
		}
		try {
			mProvinceName=object.optString("province_name");
		}catch (Exception e){}
		try {
			// optInt also coerces numeric strings, so "province": "12" gives 12.
			mProvinceID=object.optInt("province");
		}catch (Exception e){}
		try {
			mCityName=object.optString("city_name");
		}catch (Exception e){}
		try {
			mCityID=object.optInt("city");
		}catch (Exception e){}
		try {
			mAreaName=object.optString("area_name");
		}catch (Exception e){}
		try {
			mAreaID=object.optInt("area");
		}catch (Exception e){}

		try {
			mCyCode=object.optInt("cycode");
		}catch (Exception e){}
		try {
			mPostCode=object.optInt("post_code");
		}catch (Exception e){}
		// is_active drives the default flag. Only 1 sets mIsDefault true; 0, a missing key, or any
		// other value such as 2 sets it false.
		try {
			int isdefault = object.optInt("is_active");
			if (isdefault == 0) {
				mIsDefault = false;
			} else if (isdefault == 1) {
				mIsDefault = true;
			} else {
				mIsDefault = false;
			}
		} catch (Exception e) {
		}

	}
}
