/*
 * Models a timed step with a reason, a product and a user, which may hold child steps, built
 * recursively from JSON. parseData reads the scalar fields, then turns each element of the list
 * array into another PiPiApplyStep through parse, so a tree of steps results. Each key is read in
 * its own try, so one bad key leaves the others intact.
 */
package pipi.weightlimit.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiApplyStep extends PiPiData {
	private long mTime;
	private String mReason;
	private PiPiProduct mProduct;
	private ArrayList<PiPiApplyStep> mSteps;
	private PiPiUser mUser;

	public long getmTime() {
		return mTime;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}

	public String getmReason() {
		return mReason;
	}

	public void setmReason(String mReason) {
		this.mReason = mReason;
	}

	public PiPiProduct getmProduct() {
		return mProduct;
	}

	public void setmProduct(PiPiProduct mProduct) {
		this.mProduct = mProduct;
	}

	public ArrayList<PiPiApplyStep> getmSteps() {
		return mSteps;
	}

	public void setmSteps(ArrayList<PiPiApplyStep> mSteps) {
		this.mSteps = mSteps;
	}

	public PiPiUser getmUser() {
		return mUser;
	}

	public void setmUser(PiPiUser mUser) {
		this.mUser = mUser;
	}

	public static PiPiApplyStep parse(JSONObject object) {
		PiPiApplyStep step = new PiPiApplyStep();
		step.parseData(object);

		return step;
	}


	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		try {
			mTime = object.optLong("time");
		} catch (Exception e) {

		}
		try {
			mReason = object.optString("reason");
		} catch (Exception e) {
		}
		try {
			// The product and user parsers are called even when the key is absent, so they may
			// receive null. If they throw, the catch leaves the field as it was.
			JSONObject tmpObject = object.optJSONObject("product");
			mProduct = PiPiProduct.parse(tmpObject);
		} catch (Exception e) {
		}
		try {
			JSONArray tmpArray = object.optJSONArray("list");
			// Without a list array, mSteps stays null rather than empty. A child that throws while
			// parsing aborts the loop and keeps the children added so far.
			if (tmpArray != null) {
				mSteps = new ArrayList<PiPiApplyStep>();
				for (int i = 0, len = tmpArray.length(); i < len; i++) {
					mSteps.add(PiPiApplyStep.parse(tmpArray.optJSONObject(i)));
				}
			}
		} catch (Exception e) {
		}
		
		try {
			JSONObject tmpObject = object.optJSONObject("user");
			mUser = PiPiUser.parse(tmpObject);
		} catch (Exception e) {
		}
		
	}

	@Override
	public String toString() {
		return "PiPiApplyStep{" +
				"mTime=" + mTime +
				", mReason='" + mReason + '\'' +
				", mProduct=" + mProduct +
				", mSteps=" + mSteps +
				", mUser=" + mUser +
				'}';
	}
}
