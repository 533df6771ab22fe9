/*
 * Keeps an in-memory table of users keyed by ID and adds helpers that fetch user info and avatars
 * and look up names in member lists. The single instance is created lazily under a lock. Its
 * constructor fills the table from PiPiDatabaseManager through addUser, so users loaded with the
 * same ID are merged. downloadUserInfo chains a user-info request, an avatar download, image
 * storage and a queued avatar-update task on PiPiMessageManager. updateUser only queues an update
 * task there.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.AsyncHttpMethod;
import pipi.weightlimit.model.http.CallBack;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.image.PiPiImageStorageManager;

public class PiPiUserDataManager {
	
	//单例
	private static PiPiUserDataManager instance = null;
	private static Object lock = new Object();
	
	/**
	 * Holds one cached PiPiUser object per ID, and later adds merge into that object.
	 */
	private HashMap <String, PiPiUser> mTable;
	private PiPiUserDataManager() {
		this.mTable = new HashMap<String, PiPiUser>();
		// The database read happens during the first getInstance call, while the lock is held.
		loadAllUsers();
	}
	
	public static PiPiUserDataManager getInstance() {
		synchronized(lock) {
			if(instance == null) {
				instance = new PiPiUserDataManager();
			}
			return instance;
		}
		
	}
	
	public PiPiUser getUserByID(String userID) {
		if(TextUtils.isEmpty(userID)) {
			return null;
		}
		
		return this.mTable.get(userID);
	}
	
	/**
	 * Returns the cached object rather than the argument. If ID "7" is already present, the new
	 * data is merged into the existing object and that object is returned. A null user or an empty
	 * ID stores nothing and returns null.
	 */
	public PiPiUser addUser(PiPiUser piPiUser) {
		PiPiUser tmpUser = null;
		if(piPiUser != null) {
			String userID = piPiUser.getID();
			if(!TextUtils.isEmpty(userID)) {
				tmpUser = this.mTable.get(userID);
				if(tmpUser == null) {
					this.mTable.put(piPiUser.getID(), piPiUser);
					tmpUser = piPiUser;
				} else {
					tmpUser.update(piPiUser);
				}
			}
		}
		
		return tmpUser;
	}

	private void loadAllUsers() {
		ArrayList<PiPiUser> users = PiPiDatabaseManager.getInstance().getAllUsers();
		for (PiPiUser piPiUser : users) {
			this.addUser(piPiUser);
		}
	}
	
	/**
	 * The caller's callback runs as soon as the user info arrives, without waiting for the avatar
	 * download started here.
	 */
	public PiPiHttpTask downloadUserInfo(String userID, PiPiUserManager.PiPiUserInfoCallback callback) {
		return PiPiUserManager.getInstance().requestUserInfo(userID, new PiPiUserManager.PiPiUserInfoCallback() {
			
			@Override
			public void callback(PiPiResult result, PiPiUser user) {
				if(user != null) {
					if(user.getMpiPiPiImage() != null) {
						final String url = user.getMpiPiPiImage().getmUrl();
						final String userID = user.getID();
						AsyncHttpMethod.requestByGet(url, null, new CallBack() {
							
							@Override
							public void success(PiPiHttpTask httpTask,
									byte[] logArray,
									HashMap<String, String> headerMap,
									PiPiResult result) {
								if(result.isSucceeded()) {
									String filePath =PiPiImageStorageManager.getInstance().addImage(url, logArray);
									// When storing the image yields no path, an empty path is
									// still queued with the avatar update.
									if(filePath == null) {
										filePath = "";
									}
									
									PiPiMessageManager.getInstance().addUpdateUserAvatarTask(userID, filePath);
								}
								
							}
						});
					}
				}
				
				if(callback != null) {
					callback.callback(result, user);
				}
			}
		});
	}
	
	/**
	 * A null user is ignored. The cached table is not touched here.
	 */
	public void updateUser(PiPiUser user) {
		if(user != null) {
			PiPiMessageManager.getInstance().addUpdateUserTask(user);
		}
	}
	
	/**
	 * Scans the list in order and returns the first match. An empty ID, a null list or no match
	 * gives an empty string.
	 */
	public String getUserNameByID(String userID, ArrayList<PiPiMember> members) {
		String userName = "";
		if(TextUtils.isEmpty(userID)) {
			return userName;
		}

		if(members != null) {
			for (int i = 0; i < members.size(); i++) {
				if(userID.equals(members.get(i).getmPiPiUser().getID())) {
					return members.get(i).getmPiPiUser().getmNickName();
				}
			}
		}
		return userName;
	}
	
	/**
	 * Nicknames are compared exactly, and when several members share a name the first one in list
	 * order wins.
	 */
	public String getUserIDByName(String userName, ArrayList<PiPiMember> members) {
		String userID = "";
		if(TextUtils.isEmpty(userName)) {
			return userID;
		}

		if(members != null) {
			for (int i = 0; i < members.size(); i++) {
				if(userName.equals(members.get(i).getmPiPiUser().getmNickName())) {
					return members.get(i).getmPiPiUser().getID();
				}
			}
		}
		return userID;
	}

}
