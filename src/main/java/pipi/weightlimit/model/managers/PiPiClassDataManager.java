/*
 * Keeps an in-memory table of classes keyed by class ID, seeded from the local database when the
 * singleton is first created. addClass merges incoming class data into that table, while
 * downloadClassInfo and updateClass hand work to other managers without changing the table.
 * getMemberByID is a separate lookup over a member list the caller supplies.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiClassDataManager extends PiPiManager {
	
	private static final String PATH_CLASSINFO = "";
	
	private HashMap<String, PiPiClass> mTable = new HashMap<String, PiPiClass>();
	
	private static PiPiClassDataManager instance;
	private static Object lock = new Object();
	
	public static PiPiClassDataManager getInstance() {
		
		synchronized (lock) {
			
			if (null == instance) {
				
				instance = new PiPiClassDataManager();
			}
		}
		
		return instance;
	}
	
	/**
	 * Private, so the only instance comes from getInstance, whose first call also performs the
	 * database read in loadClassInfo.
	 */
	private PiPiClassDataManager() {
		
		loadClassInfo();
	}
	
	// 获得本地班级数据
	public PiPiClass getClassInfo(String classID) {
		
		// Returns null for a null ID or for a class not in the table; an empty ID simply finds
		// nothing.
		return (classID == null) ? null : mTable.get(classID);
	}
	
	// 加载本地班级数据
	private void loadClassInfo() {
		
		// Classes that are null or have an empty ID are skipped, so every key in mTable is a
		// non-empty class ID.
		ArrayList<PiPiClass> classes = PiPiDatabaseManager.getInstance().getAllClasses();
		if (classes != null) {
			for (PiPiClass classInfo : classes) {
				if (classInfo != null) {
					String tmpString = classInfo.getID();
					if (!TextUtils.isEmpty(tmpString)) {
						mTable.put(classInfo.getID(), classInfo);
					}
				}
				
			}
		}
	}
	
	// 以班级ID为key，更新本地数据表，如果不存在该班级数据，新加一个
	// 返回表中的班级数据（已存在则更新后返回）
	public PiPiClass addClass(PiPiClass piPiClass) {
		
		// Returns null for a null class or empty ID; otherwise returns the object now in the
		// table: the argument itself if new, or the existing object updated in place, so
		// references held elsewhere see the new data.
		PiPiClass tmpClass = null;
		
		if (null != piPiClass) {
			
			final String userID = piPiClass.getID();
			
			if (!TextUtils.isEmpty(userID)) {
				
				tmpClass = mTable.get(userID);
				
				if (null == tmpClass) {
					
					mTable.put(piPiClass.getID(), piPiClass);
					tmpClass = piPiClass;
				} else {
					
					tmpClass.update(piPiClass);
				}
			}
		}
		
		return tmpClass;
	}
	
	// 重新获取班级信息
	public PiPiHttpTask downloadClassInfo(String classID, final PiPiClassInfoManager.PiPiClassInfoCallback callback) {
		
		// The downloaded class is only forwarded to the caller, not written to mTable; call
		// addClass to cache it.
		return PiPiClassInfoManager.getInstance().requestClassInfo(classID,
				new PiPiClassInfoManager.PiPiClassInfoCallback() {
					
					@Override
					public void callback(PiPiResult result, PiPiClass classInfo) {
						
						if (null != callback) {
							
							callback.callback(result, classInfo);
						}
					}
				});
	}
	
	// 发送消息在队列中更新班级信息
	public void updateClass(PiPiClass piPiClass) {
		
		if (null != piPiClass) {
			
			String tmpString = piPiClass.getID();
			if (!TextUtils.isEmpty(tmpString)) {
				// Only queues an update task with the message manager; mTable is not changed here.
				PiPiMessageManager.getInstance().addUpdateClassTask(
						piPiClass);
			}
		}
	}
	
	//通过userID获取成员对象
	public PiPiMember getMemberByID(ArrayList<PiPiMember> members, String userID){
		
		if(null == members || TextUtils.isEmpty(userID)){
			
			return null;
		}
		
		// Linear scan returning the first member whose ID equals userID; every member and its ID
		// must be non-null, since getID() is dereferenced.
		for(PiPiMember member : members){
			
			if(member.getID().equals(userID)){
				
				return member;
			}
		}
		
		return null;
	}
}
