/*
 * Models an attribute pair in which both the key and the value carry an ID and a display name, all
 * held as strings. parse creates an instance and runs parseData, which calls the base parser and
 * then reads key_id, key_name, value_id and value_name.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiAttribute extends PiPiData {
	private String mKeyID;
	private String mKeyName;
	private String mValueID;


	private String mValueName;

	public String getmKeyID() {
		return mKeyID;
	}

	public void setmKeyID(String mKeyID) {
		this.mKeyID = mKeyID;
	}

	public String getmKeyName() {
		return mKeyName;
	}

	public void setmKeyName(String mKeyName) {
		this.mKeyName = mKeyName;
	}

	public String getmValueID() {
		return mValueID;
	}

	public void setmValueID(String mValueID) {
		this.mValueID = mValueID;
	}

	public String getmValueName() {
		return mValueName;
	}

	public void setmValueName(String mValueName) {
		this.mValueName = mValueName;
	}

	public static PiPiAttribute parse(JSONObject object){
		PiPiAttribute attribute=new PiPiAttribute();
		attribute.parseData(object);
		return attribute;
	}

	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);

		// Each key is read in its own try. A missing key sets its field to an empty string, so
		// reparsing overwrites every field.
		try {
			String tmpString = object.optString("key_id");
			mKeyID = tmpString;
		} catch (Exception e) {
		}
		try {
			String tmpString = object.optString("key_name");
			mKeyName = tmpString;
		} catch (Exception e) {
		}
		try {
			String tmpString = object.optString("value_id");
			mValueID = tmpString;
		} catch (Exception e) {
		}
		try {
			String tmpString = object.optString("value_name");
			mValueName = tmpString ;
		} catch (Exception e) {
		}

	}


}
