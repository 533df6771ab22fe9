/*
 * Models a group parsed from JSON and registered with a shared group manager. parse fills a new
 * instance, passes it to the manager and returns whatever that call gives back, so callers may
 * receive a different object than the one just parsed. parseData sets only the fields whose keys
 * are present and records that presence in the matching Updated flags. update later copies just
 * those flagged fields onto a group with the same ID. Three serializers write the full group, a
 * smaller message form, or only the ID.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;

public class PiPIGroup extends PiPiData{
	private String mName;
	private ArrayList<PiPiMember> mMember;
	private String mCreatedAt;
	private boolean mIsMute;
	private String mTopicAddress;
	private String mAvatarStorageURL;
	/**
	 * Presence flags set by parseData. True means the key appeared in the last parsed JSON, and
	 * update uses them to decide what to copy.
	 */
	private boolean mTitleUpdated = false;
	private boolean mNameUpdated = false;
	private boolean mMemberUpdated = false;
	private boolean mCreatedAtUpdated = false;
	private boolean mIsMuteUpdated = false;
	private boolean mTopicAddressUpdated = false;
	public static PiPIGroup parse(JSONObject object) {
		PiPIGroup group = new PiPIGroup();
		group.parseData(object);
		group = PiPiGroupDataManager.getInstance().addGroup(group);
		
		System.out.println("aaaaaaaaaa");
		return group;
	}


	public String getmAvatarStorageURL() {
		return mAvatarStorageURL;
	}

	public void setmAvatarStorageURL(String mAvatarStorageURL) {
		this.mAvatarStorageURL = mAvatarStorageURL;
	}

	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}

	public ArrayList<PiPiMember> getmMember() {
		return mMember;
	}


	public void setmMember(ArrayList<PiPiMember> mMember) {
		this.mMember = mMember;
	}


	public String getmCreatedAt() {
		return mCreatedAt;
	}


	public void setmCreatedAt(String mCreatedAt) {
		this.mCreatedAt = mCreatedAt;
	}


	public boolean ismIsMute() {
		return mIsMute;
	}


	public void setmIsMute(boolean mIsMute) {
		this.mIsMute = mIsMute;
	}


	public String getmTopicAddress() {
		return mTopicAddress;
	}


	public void setmTopicAddress(String mTopicAddress) {
		this.mTopicAddress = mTopicAddress;
	}


	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		try {
			// Both title and name feed mName. Name is read second, so when both are present it
			// wins: title "A" with name "B" leaves mName as "B".
			mTitleUpdated = object.has("title");
			if (mTitleUpdated) {
				mName = object.optString("title");
			}

		} catch (Exception e) {
		}

		try {
			mNameUpdated = object.has("name");
			if (mNameUpdated) {
				mName = object.optString("name");
			}

		} catch (Exception e) {
		}
		try {
			mTopicAddressUpdated = object.has("topic");
			if (mTopicAddressUpdated) {
				mTopicAddress = object.optString("topic");
			}

		} catch (Exception e) {
		}

		try {
			mCreatedAtUpdated = object.has("created_at");
			if (mCreatedAtUpdated) {
				mCreatedAt = object.optString("created_at");
			}
		} catch (Exception e) {
		}

		try {
			mMemberUpdated = object.has("members");
			// If members is present but not an array, tmpArray is null and length() throws. The
			// catch then leaves mMember as a new empty list with mMemberUpdated still true. A bad
			// element stops the loop, keeping the members parsed before it.
			if (mMemberUpdated) {
				JSONArray tmpArray = object.optJSONArray("members");
				mMember = new ArrayList<PiPiMember>();
				for (int i = 0; i < tmpArray.length(); i++) {
					PiPiMember member = PiPiMember.Parse(tmpArray.getJSONObject(i));
					mMember.add(member);
				}
			}

		} catch (Exception e) {
		}
		try {
			mIsMuteUpdated = object.has("is_mute");
			if (mIsMuteUpdated) {
				mIsMute = object.optBoolean("is_mute");
			}
		} catch (Exception e) {
		}

	}
	/**
	 * Merges the flagged fields of group into this one, and does nothing unless both IDs are
	 * non-empty and equal. Fields that group did not carry keep their values: a group parsed from
	 * {"id":"7","is_mute":true} changes only mIsMute. mAvatarStorageURL is never merged, and the
	 * member list is shared by reference rather than copied.
	 */
	public void update(PiPIGroup group) {
		if (group == null || TextUtils.isEmpty(this.getID())
				|| TextUtils.isEmpty(group.getID()) || !this.getID().equals(group.getID())) {
			return;
		}

		if (group.mNameUpdated) {
			this.mName = group.mName;
		}

		if (group.mTitleUpdated) {
			this.mName = group.mName;
		}
		if (group.mMemberUpdated) {
			this.mMember = group.mMember;
		}

		if (group.mCreatedAtUpdated) {
			this.mCreatedAt = group.mCreatedAt;
		}

		if (group.mIsMuteUpdated) {
			this.mIsMute = group.mIsMute;
		}

		if (group.mTopicAddressUpdated) {
			this.mTopicAddress = group.mTopicAddress;
		}
	}

	@Override
	public String toString() {
		return "PiPIGroup{" +
				"mName='" + mName + '\'' +
				", mMember=" + mMember +
				", mCreatedAt=" + mCreatedAt +
				", mIsMute=" + mIsMute +
				", mTopicAddress='" + mTopicAddress + '\'' +
				", mAvatarStorageURL='" + mAvatarStorageURL + '\'' +
				", mNameUpdated=" + mNameUpdated +
				", mMemberUpdated=" + mMemberUpdated +
				", mCreatedAtUpdated=" + mCreatedAtUpdated +
				", mIsMuteUpdated=" + mIsMuteUpdated +
				", mTopicAddressUpdated=" + mTopicAddressUpdated +
				'}';
	}

	/**
	 * mName is written under both "name" and "title". Each key is put in its own try, so one
	 * failure drops only that key.
	 */
	@Override
	public  JSONObject toJSONObject(){
		JSONObject object=new JSONObject();
		try
		{
			object.put("id",getID());
		}catch (Exception e){}

		try
		{
			object.put("name",mName);
		}catch (Exception e){}

		try
		{
			object.put("title",mName);
		}catch (Exception e){}

		try
		{
			// created_at is stored as a number. A null or non-numeric mCreatedAt makes
			// Long.valueOf throw, and the key is left out.
			object.put("created_at",Long.valueOf(mCreatedAt));
		}catch (Exception e){}

		try
		{
			object.put("topic",mTopicAddress);
		}catch (Exception e){}

		try
		{
			object.put("is_mute",mIsMute);
		}catch (Exception e){}

		try {
			JSONArray tmpArray=new JSONArray();
			// If mMember is null, the loop throws and "members" is omitted entirely.
			for(PiPiMember member:mMember){
				JSONObject tmpObject=member.toJSONObject();
				tmpArray.put(tmpObject);
			}
			object.put("members",tmpArray);
		}catch (Exception e){}
		return object;
	}

	/**
	 * Writes only id, name and topic, a smaller form than toJSONObject.
	 */
	public JSONObject toMessageJsonObject(){
		JSONObject object=new JSONObject();
		try
		{
			object.put("id",getID());
		}catch (Exception e){}

		try
		{
			object.put("name",mName);
		}catch (Exception e){}

		try
		{
			object.put("topic",mTopicAddress);
		}catch (Exception e){}

		return object;
	}

	/**
	 * Carries just the group ID.
	 */
	public JSONObject toSimpleJsonObject(){
		JSONObject object=new JSONObject();
		try
		{
			object.put("id",getID());
		}catch (Exception e){}

		return object;
	}
}
