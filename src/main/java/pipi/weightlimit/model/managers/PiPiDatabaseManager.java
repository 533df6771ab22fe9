/*
 * Stores users, sessions, messages, member lists, groups, classes, consultants and notices in one
 * SQLite database per signed-in user. Each statement is built as a string and run through DBUtil,
 * and free-text values go in Base64-encoded by encodeString and come out through decodeString.
 * Callers first call init(userID), which opens the user's database and creates the fixed tables.
 * Message rows live in content tables whose names the caller chooses, and each session has its own
 * session_message table that maps a message ID to its content table and read flag. The insert
 * methods for users, groups, classes and consultants first look for an existing row and switch to
 * an update path when one is found; that update path also reconciles the stored member list.
 */
package pipi.weightlimit.model.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.data.PiPiIMUser;
import pipi.weightlimit.model.data.PiPiIdentity;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNewClassNotification;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.DBUtil;

/**
 * One shared instance holds the SQLiteDatabase handle, and the public methods read and write
 * through that handle. Callers reach it through getInstance, and the handle only points at a
 * database after init(userID) has run.
 */
public class PiPiDatabaseManager extends PiPiManager {

	/**
	 * Created lazily by getInstance or init(userID), inside the lock, so there is at most one
	 * instance.
	 */
	private static PiPiDatabaseManager singleton = null;
	/**
	 * Guards only the null check and the creation of the instance; the db check and open in
	 * init(userID) run outside it.
	 */
	private static Object lock = new Object();
	/**
	 * Base name only: init(userID) appends "_" and the user ID, so user "42" gets a database named
	 * "pipi_database_d_42" and each account keeps separate data.
	 */
	private static final String DB_NAME = "pipi_database_d";
	/**
	 * Null until init(userID) opens the per-user database, and null again after close();
	 * statements issued in between get this null handle.
	 */
	private SQLiteDatabase db = null;

	/**
	 * init() runs here while db is still null. The tables are only created for real when
	 * init(userID) assigns db and calls init() a second time.
	 */
	public PiPiDatabaseManager() {
		init();
	}

	/**
	 * Only creates the instance and never opens a database, so data calls made before init(userID)
	 * work against a null handle.
	 */
	public static PiPiDatabaseManager getInstance() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new PiPiDatabaseManager();
			}
		}

		return singleton;
	}

	/**
	 * Does nothing for an empty or null user ID. The database is opened only while db is null, so
	 * calling again with another user keeps the first user's file open until close() clears the
	 * handle. After opening, init() creates the fixed tables in that file. Because every CREATE
	 * uses IF NOT EXISTS, this is harmless on a file that already has them.
	 */
	public static void init(String userID) {
		if (!TextUtils.isEmpty(userID)) {
			synchronized (lock) {
				if (singleton == null) {
					singleton = new PiPiDatabaseManager();
				}
			}

			if (singleton.db == null) {
				singleton.db = DBUtil.createDB(DB_NAME+"_"+userID);
				singleton.init();
			}
			System.out.println("database11 pipidatabase create"+userID);
		}
	}

	/**
	 * Creates the eight fixed tables. Message content tables and the per-session session_message
	 * tables are not among them; doInsertMessages and createSessionMessageTable create those on
	 * demand.
	 */
	private void init(){
		createClassTable();
		createGroupTable();
		createMemberTable();
		createSessionTable();
		createUserTable();
		createConsultantTable();
		createNewClassMessageTable();
		createNotificationTable();
	}

	/**
	 * Clearing db lets a later init(userID) open a database again, for example for another
	 * account. If db.close() throws, the exception is swallowed and db keeps its old value.
	 */
	public void close() {
		if (db != null) {
			try {
				System.out.println("database11 close");
				db.close();
				db = null;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Column names of the user table. user_id holds the external ID; id is only SQLite's
	 * autoincrement row number.
	 */
	private static final String USER_TABLE_NAME = "user";
	private static final String USER_AUTO_ID = "id";
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "username";
	private static final String USER_CREATE_TIME = "create_time";
	private static final String USER_AVATAR_URL = "avatar_url";
	private static final String USER_AVATAR_STORAGE_URI = "avatar_storage_uri";
	private static final String USER_TOPIC = "topic";

	/**
	 * user_id is UNIQUE, so there is at most one row per ID, and insertUser relies on that.
	 * avatar_url and avatar_storage_uri may be NULL, while username and topic are NOT NULL.
	 */
	private void createUserTable() {
		String sql = "CREATE TABLE IF NOT EXISTS `"
				+ USER_TABLE_NAME
				+ "` ("
				+ "  `"
				+ USER_AUTO_ID
				+ "` integer primary key autoincrement,"
				+ "  `"
				+ USER_ID
				+ "` VARCHAR(64) NOT NULL UNIQUE,"
				+ "  `"
				+ USER_NAME
				+ "` VARCHAR(64) NOT NULL,"
				+ "  `"
				+ USER_CREATE_TIME
				+ "`  NOT NULL,  `"
				+ USER_AVATAR_URL
				+ "` VARCHAR(2048) NULL ,"
				+ "  `"
				+ USER_AVATAR_STORAGE_URI
				+ "` VARCHAR(1024) NULL," + "  `" + USER_TOPIC + "` VARCHAR(1024) NOT NULL)";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Upserts a single user. It looks the ID up through getUsers with a one-element list. Because
	 * user_id is unique the result has 0 or 1 rows: one row means update, anything else means
	 * insert. A null user or empty ID is ignored.
	 */
	public void insertUser(PiPiUser user){
		if(user == null){
			return;
		}

		if(TextUtils.isEmpty(user.getID())){
			return;
		}

		ArrayList<String> userIDs = new ArrayList<String>();
		userIDs.add(user.getID());
		ArrayList<PiPiUser> savedUsers = getUsers(userIDs);
		if(savedUsers.size() == 1){
			updateUser(user);
		}else{
			ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();
			users.add(user);
			doInsertUsers(users);
		}
	}

	/**
	 * Batch upsert. It loads every stored user with the given IDs, keys both the stored and the
	 * incoming users by ID, updates the ones already stored one by one, and inserts the rest in a
	 * single statement. Duplicate IDs collapse with the last one winning: for input [a, b, a2]
	 * with a already stored, a2 is written as an update and b is inserted.
	 */
	public void insertUsers(ArrayList<PiPiUser> users) {
		ArrayList<String> userIDs = new ArrayList<String>();
		for(PiPiUser user : users){
			if(user != null){
				userIDs.add(user.getID());
			}
		}
		ArrayList<PiPiUser> savedUsers = getUsers(userIDs);
		HashMap<String, PiPiUser> savedUserTable = new HashMap<String, PiPiUser>();
		for(PiPiUser user : savedUsers){
			if(TextUtils.isEmpty(user.getID())){
				continue;
			}
			savedUserTable.put(user.getID(), user);
		}

		HashMap<String, PiPiUser> userTable = new HashMap<String, PiPiUser>();
		for(PiPiUser user : users){
			if(user == null || TextUtils.isEmpty(user.getID())){
				continue;
			}
			userTable.put(user.getID(), user);
		}

		ArrayList<PiPiUser> addedUserList = new ArrayList<PiPiUser>();
		// This iterates a HashMap, so new users reach the INSERT in hash order rather than input
		// order, and their autoincrement ids follow that order.
		Iterator<Map.Entry<String, PiPiUser>> iter = userTable.entrySet().iterator();
		PiPiUser tmpUser = null;
		while (iter.hasNext()) {
			Map.Entry<String, PiPiUser> entry = iter.next();
			Object key = entry.getKey();
			entry.getValue();

			if(key != null){
				tmpUser = savedUserTable.get(key);
				if(tmpUser == null){
					tmpUser = userTable.get(key);
					addedUserList.add(tmpUser);
				}else{//update
					updateUser(userTable.get(key));
				}
			}
		}

		// Every new user goes in through one multi-row INSERT rather than one statement per user.
		doInsertUsers(addedUserList);
	}

	/**
	 * Builds one INSERT ... VALUES (...),(...) statement. The user ID is written raw. Nickname,
	 * avatar URL, storage URL and topic go through encodeString. The creation time is appended as
	 * a bare number.
	 */
	private void doInsertUsers(ArrayList<PiPiUser> users){
		if(users != null){
			StringBuffer buff = new StringBuffer("INSERT INTO `"+ USER_TABLE_NAME + "`"
					+ "(`"+USER_ID+"`"
					+ ", `"+USER_NAME+"`"
					+ ", `"+USER_CREATE_TIME+"`"
					+ ", `"+USER_AVATAR_URL+"`"
					+ ",`"+USER_AVATAR_STORAGE_URI+"`,`"+USER_TOPIC+"`"
					+") VALUES");
			PiPiUser user = null;
			for(int i=0;i<users.size();i++){
				user = users.get(i);
				if(user != null){
					buff.append("(");
					buff.append("'"+user.getID()+"'");
					buff.append(",");
					buff.append("'"+encodeString(user.getmNickName())+"'");
					buff.append(",");
					buff.append(user.getmCreate_at());
					buff.append(",");
					// With no avatar image an empty string is stored; readUserInfo still wraps
					// whatever is stored in a new PiPiImage.
					if(user.getMpiPiPiImage() != null){
						buff.append("'"+encodeString(user.getMpiPiPiImage().getmUrl())+"'");
					}else{
						buff.append("''");
					}
					buff.append(",");
					buff.append("'"+encodeString(user.getmAvatarStorageURL())+"'");
					buff.append(",");
					buff.append("'"+encodeString(user.getmTopicAddress())+"'");
					buff.append(")");
					
					// A comma separates the tuples and is left off after the last index, so two
					// users give "(...),(...)".
					if(i < users.size()-1){
						buff.append(",");
					}
				}
			}
			
			DBUtil.executeSQL(db, buff.toString());
		}
		
	}

	/**
	 * Looks up all the IDs with one IN (...) query. A null or empty list returns an empty list
	 * without touching the database, and so does a null cursor. The rows come back in the order
	 * SQLite returns them, not in the order of the list. IDs with no stored row are simply missing
	 * from the result.
	 */
	public ArrayList<PiPiUser> getUsers(ArrayList<String> useridList){
		ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();

		if(useridList == null || useridList.size() < 1){
			return users;
		}

		PiPiUser user = null;
		String sql = "SELECT * FROM `"
				+ USER_TABLE_NAME
				+ "` WHERE `" + USER_ID + "` IN (";

		String userID = null;
		for(int i=0;i<useridList.size();i++){
			userID = useridList.get(i);
			sql += "'"+userID+"'";
			if(i<useridList.size()-1){
				sql += ",";
			}
		}
		sql += ")";

		Cursor cursor = DBUtil.query(db, sql);
		if(cursor == null){
			return users;
		}

		if (cursor.moveToFirst()){
			System.out.println("cursor count = " + cursor.getCount());
			do{
				user = readUserInfo(cursor);
				users.add(user);
			}while(cursor.moveToNext());
		}

		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return users;
	}

	/**
	 * Returns null for a null ID or when no row matches. The loop keeps the last row read, but
	 * user_id is unique, so there is at most one.
	 */
	public PiPiUser getUserByID(String userid){
		if(userid == null){
			return null;
		}

		String sql = "select * from user where `"
				+ USER_ID + "`=" + "'"+userid+"'";
		Cursor cursor = DBUtil.query(db, sql);

		PiPiUser user = null;
		if (cursor.moveToFirst()){
			System.out.println("cursor count = " + cursor.getCount());
			do{
				user = readUserInfo(cursor);
			}while(cursor.moveToNext());
		}

		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return user;
	}

	/**
	 * Rewrites the nickname, storage URI and topic of the row with this user_id. The avatar URL is
	 * only overwritten when an image object is present, so a stored URL survives an update without
	 * one. create_time is never changed, and if no row matches nothing is inserted.
	 */
	public void updateUser(PiPiUser user){
		if(user == null){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ USER_TABLE_NAME + "`");
		buff.append(" SET ");
		buff.append("`"+USER_NAME+"`="+"'"+encodeString(user.getmNickName())+"'");
		buff.append(",");
		if(user.getMpiPiPiImage() != null){
			buff.append("`"+USER_AVATAR_URL+"`="+"'"+encodeString(user.getMpiPiPiImage().getmUrl())+"'");
			buff.append(",");
		}
		buff.append("`"+USER_AVATAR_STORAGE_URI+"`="+"'"+encodeString(user.getmAvatarStorageURL())+"'");
		buff.append(",");
		buff.append("`"+USER_TOPIC+"`="+"'"+encodeString(user.getmTopicAddress())+"'");
		buff.append(" WHERE `"+USER_ID+"`=");
		buff.append("'"+user.getID()+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}
	
	/**
	 * Changes only the locally stored avatar path; both the ID and the path must be non-empty.
	 */
	public void updateUserAvatarURL(String userID, String filePath){
		if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(filePath)) {
			return;
		}
		
		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ USER_TABLE_NAME + "`");
		buff.append(" SET ");
		buff.append("`"+USER_AVATAR_STORAGE_URI+"`=" + "'"+encodeString(filePath)+"'");
		buff.append(" WHERE `"
				+ USER_ID+"`='"+userID+"'");

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Full scan of the user table, with each row converted by readUserInfo; an empty table or null
	 * cursor gives an empty list.
	 */
	public ArrayList<PiPiUser> getAllUsers() {
		ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();

		System.out.println("database11 pipidatabase getallusers");
		StringBuffer sql = new StringBuffer("SELECT * FROM `"+ USER_TABLE_NAME + "`");
		Cursor cursor = DBUtil.query(db, sql.toString());
		if(cursor != null){
			if (cursor.moveToFirst()){
				System.out.println("cursor count = " + cursor.getCount());
				do{
					PiPiUser userInfo = readUserInfo(cursor);
					users.add(userInfo);
				}while(cursor.moveToNext());
			}
			
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return users;
	}

	private static final String SESSION_TABLE_NAME = "session";
	private static final String SESSION_AUTO_ID = "id";
	private static final String SESSION_ID = "session_id";
	private static final String SESSION_TITLE = "title";
	private static final String SESSION_CREATED_TIME = "created_time";
	private static final String SESSION_AVATAR_STORAGE_URI = "avatar_storage_uri";
	private static final String SESSION_LAST_MESSAGE = "last_message";
	private static final String SESSION_NEW_MESSAGE_COUNT = "new_message_count";
	private static final String SESSION_UPDATED_TIME = "updated_time";
	private static final String SESSION_ALERT_ON = "notification_switch";
	private static final String SESSION_SENDER_ID = "sender_id";
	private static final String SESSION_SENDER_TYPE = "sender_type";
	private static final String SESSION_MESSAGE_IS_MESSAGE_READ = "is_read";

	/**
	 * session_id is UNIQUE. sender_id and sender_type record which class, group, user or
	 * consultant the session talks to, and readSessionInfo maps them back onto the matching ID
	 * field.
	 */
	private void createSessionTable() {
		String sql = "CREATE TABLE IF NOT EXISTS `"
				+ SESSION_TABLE_NAME
				+ "` ("
				+ "  `"
				+ SESSION_AUTO_ID
				+ "` integer primary key autoincrement,"
				+ "  `"
				+ SESSION_ID
				+ "` VARCHAR(64) UNIQUE NOT NULL," + "  `"
				+ SESSION_TITLE
				+ "` VARCHAR(255) NOT NULL,"
				+ "  `"
				+ SESSION_CREATED_TIME + "` datetime," + "  `"
				+ SESSION_AVATAR_STORAGE_URI
				+ "` VARCHAR(1024) NULL,"
				+ "  `"
				+ SESSION_LAST_MESSAGE
				+ "` varchar(65535) NULL,"
				+ "  `" + SESSION_UPDATED_TIME + "` timestamp NULL," + "  `"
				+ SESSION_NEW_MESSAGE_COUNT
				+ "` INT UNSIGNED NULL," + "  `" + SESSION_ALERT_ON
				+ "` boolean," + "  `" + SESSION_SENDER_ID + "` varchar(64),"
				+ "  `" + SESSION_SENDER_TYPE + "` varchar(12)" + "  )";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * A null message stores an empty string, because encodeString returns empty input unchanged.
	 * readSessionInfo then fails to parse JSON from "" and leaves the session's last message
	 * unset.
	 */
	public void updateSessionLastMessage(PiPiMessage message, String sessinoID){
		if(TextUtils.isEmpty(sessinoID)){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ SESSION_TABLE_NAME + "`");
		buff.append(" SET ");
		String content = "";
		if(message != null){
			content = message.toJsonString();
		}
		buff.append("`"+SESSION_LAST_MESSAGE+"`="+"'"+encodeString(content)+"'");
		buff.append(" WHERE `"+SESSION_ID+"`=");
		buff.append("'"+sessinoID+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Rewrites every column of the matching row except created_time. The last message is only
	 * written when it serializes to non-empty JSON, so the stored one is kept otherwise.
	 */
	public void updateSession(PiPiSession session){
		if(session == null){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ SESSION_TABLE_NAME + "`");
		buff.append(" SET ");
		buff.append("`"+SESSION_TITLE+"`="+"'"+encodeString(session.getmTitle())+"'");
		buff.append(",");
		buff.append("`"+SESSION_AVATAR_STORAGE_URI+"`="+"'"+encodeString(session.getmAvatarURl())+"'");
		buff.append(",");
		if(session.getmLastMessage() != null && !TextUtils.isEmpty(session.getmLastMessage().toJsonString())){
			buff.append("`"+SESSION_LAST_MESSAGE+"`="+"'"+encodeString(session.getmLastMessage().toJsonString())+"'");
			buff.append(",");
		}
		// updated_time and new_message_count are written as quoted text. SQLite stores them as
		// numbers because the declared types give those columns numeric affinity, which keeps the
		// ORDER BY updated_time in getAllSessions a numeric sort.
		buff.append("`"+SESSION_UPDATED_TIME+"`="+"'"+session.getmLastUpdateTime()+"'");
		buff.append(",");
		buff.append("`"+SESSION_NEW_MESSAGE_COUNT+"`="+"'"+session.getmNewMessageCount()+"'");
		buff.append(",");
		buff.append("`"+SESSION_ALERT_ON+"`=");
		buff.append(session.isAlertOn() == true ? 1 : 0);
		buff.append(",");

		// The peer is picked in the order class, group, user, consultant. A session carrying both
		// a class ID and a user ID is stored as the class. With none set, both columns become '',
		// which readSessionInfo matches to no type.
		String sender_type = "";
		String senderID = "";
		if(!TextUtils.isEmpty(session.getmClassID())){
			senderID = session.getmClassID();
			sender_type = "class";
		}else if(!TextUtils.isEmpty(session.getmGroupID())){
			senderID = session.getmGroupID();
			sender_type = "group";
		}else if(!TextUtils.isEmpty(session.getmUserID())){
			senderID = session.getmUserID();
			sender_type = "user";
		}else if(!TextUtils.isEmpty(session.getmConsultantID())){
			senderID = session.getmConsultantID();
			sender_type = "consultant";
		}
		buff.append("`" + SESSION_SENDER_ID + "`=" + "'" + senderID + "'");
		buff.append(",");
		buff.append("`" + SESSION_SENDER_TYPE + "`=" + "'" + sender_type + "'");

		buff.append(" WHERE `" + SESSION_ID + "`=");
		buff.append("'" + session.getID() + "'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Single-session form of insertSessions; there is no existence check, so an already stored
	 * session_id hits the UNIQUE constraint.
	 */
	public void insertSession(PiPiSession session) {
		ArrayList<PiPiSession> sessions = new ArrayList<PiPiSession>();
		sessions.add(session);
		insertSessions(sessions);
	}
	
	/**
	 * Builds one multi-row INSERT. created_time comes from the clock in seconds, for example
	 * 123456789 ms becomes 123456. The sender columns come from getSessionIMUserID and
	 * getSessionType rather than from the precedence used by updateSession.
	 */
	private void insertSessions(ArrayList<PiPiSession> sessions) {
		if (sessions == null) {
			return;
		}

		StringBuffer buff = new StringBuffer(
				"INSERT INTO `"
						+ SESSION_TABLE_NAME
						+ "`"
						+ "(`"
						+ SESSION_ID
						+ "`, `"
						+ SESSION_CREATED_TIME
						+ "`, `"
						+ SESSION_TITLE
						+ "`,`"
						+ SESSION_AVATAR_STORAGE_URI
						+ "`,`"
						+ SESSION_LAST_MESSAGE
						+ "`,`"
						+ SESSION_NEW_MESSAGE_COUNT
						+ "`, `"
						+ SESSION_UPDATED_TIME
						+ "`, `"
						+ SESSION_ALERT_ON
						+ "`,`"
						+ SESSION_SENDER_ID
						+ "`,`"
						+ SESSION_SENDER_TYPE + "`) VALUES");

		PiPiSession session = null;
		for (int i = 0; i < sessions.size(); i++) {
			session = sessions.get(i);

			if (session == null) {
				continue;
			}

			buff.append("(");
			buff.append("'" + session.getID() + "'");// session id
			buff.append(",");
			buff.append(System.currentTimeMillis() / 1000);// create time
			buff.append(",");
			buff.append("'" + encodeString(session.getmTitle()) + "'");// title
			buff.append(",");
			buff.append("'" + encodeString(session.getmAvatarURl()) + "'");// avatar path
			buff.append(",");
			// A session without a last message stores an empty string, which readSessionInfo later
			// skips when its JSON parse fails.
			if (session.getmLastMessage() == null) {
				buff.append("''");
			} else {
				buff.append("'"
						+ encodeString(session.getmLastMessage().toJsonString())
						+ "'");// last message
			}
			buff.append(",");
			buff.append(session.getmNewMessageCount());
			buff.append(",");
			buff.append(session.getmLastUpdateTime());// last update
			buff.append(",");
			buff.append(session.isAlertOn() == true ? 1 : 0);
			buff.append(",");
			buff.append("'" + session.getSessionIMUserID() + "'");// sender id
			buff.append(",");
			buff.append("'" + session.getSessionType() + "'");// sender type
			buff.append(")");

			if (i < sessions.size() - 1) {
				buff.append(",");
			}
		}

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Deletes the session row and empties that session's session_message index table. The table
	 * itself and the message content tables are left as they are, so message rows survive in their
	 * content tables.
	 */
	public void removeSession(PiPiSession session){
		if(session == null){
			return;
		}

		String sessionID = session.getID();
		if(TextUtils.isEmpty(sessionID)){
			return;
		}

		if(!TextUtils.isEmpty(session.getmClassID())){
			session.getmClassID();
		}else if(!TextUtils.isEmpty(session.getmGroupID())){
			session.getmGroupID();
		}else if(!TextUtils.isEmpty(session.getmUserID())){
			session.getmUserID();
		}

		if(TextUtils.isEmpty(sessionID)){
			return;
		}

		StringBuffer buff = new StringBuffer("DELETE FROM `"+ SESSION_TABLE_NAME + "` WHERE `"+ SESSION_ID +"`='"+sessionID+"'");
		DBUtil.executeSQL(db, buff.toString());

		// The index table name is "session_message" followed directly by the session ID, so
		// session "abc" uses session_messageabc.
		String sessionMessageTableName = "session_message"+sessionID;
		StringBuffer buff1 = new StringBuffer("DELETE FROM `"+ sessionMessageTableName + "`");
		DBUtil.executeSQL(db, buff1.toString());
	}

	/**
	 * Column names for message content tables. Their table names come from the callers, and one
	 * content table may hold messages of several sessions.
	 */
	public static final String MESSAGE_TABLE_NAME = "message";
	private static final String MESSAGE_AUTO_ID = "id";
	private static final String MESSAGE_ID = "message_id";
	private static final String MESSAGE_CONTENT = "content";
	private static final String MESSAGE_CREATED_TIME = "created_time";
	private static final String MESSAGE_SENT_TIME = "sent_time";
	private static final String MESSAGE_STATUS = "status";
	private static final String MESSAGE_SENDER_ID = "sender_id";
	private static final String MESSAGE_RECEIVER_ID = "receiver_id";
	private static final String MESSAGE_RECEIVER_TYPE = "receiver_type";


	/**
	 * Creates a content table under the given name; an empty name is ignored. message_id is UNIQUE
	 * within one table, and status holds 0, 1 or 2 as mapped in doInsertMessages.
	 */
	private void createMessageTable(String tableName){
		if(TextUtils.isEmpty(tableName)){
			return;
		}

		String sql = "CREATE TABLE IF NOT EXISTS `"
				+ tableName
				+ "` ("
				+ "  `"
				+ MESSAGE_AUTO_ID
				+ "` INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  `"
				+ MESSAGE_CONTENT
				+ "` VARCHAR(65535) NOT NULL,"
				+ "  `"
				+ MESSAGE_CREATED_TIME
				+ "` DATETIME DEFAULT 'CURRENT_TIMESTAMP',"
				+ "  `"
				+ MESSAGE_ID
				+ "` VARCHAR(64) NOT NULL UNIQUE,"
				+ "  `"
				+ MESSAGE_STATUS
				+ "`  INT,"
				+ "  `"
				+ MESSAGE_SENDER_ID
				+ "` VARCHAR(64) NOT NULL,"
				+ "  `"
				+ MESSAGE_SENT_TIME
				+ "` TIMESTAMP,"
				+ "  `"
				+ MESSAGE_RECEIVER_ID
				+ "` VARCHAR(64) NOT NULL,"
				+ "  `"
				+ MESSAGE_RECEIVER_TYPE
				+ "` VARCHAR(12) NOT NULL);";

		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Single-message form of doInsertMessages. It writes only the content row; the session_message
	 * index row is added separately with insertSessionMessage.
	 */
	public void insertMessage(PiPiMessage message, String tableName){
		ArrayList<PiPiMessage> messages = new ArrayList<PiPiMessage>();
		messages.add(message);
		doInsertMessages(messages, tableName);
	}

	/**
	 * Creates the target table before inserting, so the first message for a new table name works;
	 * IF NOT EXISTS makes repeat calls harmless. Content is the message's DB JSON in Base64.
	 * Sender and receiver IDs become '' when absent. For queryMessages, updateMessage and
	 * deleteMessage to find the message, the caller must also record it in the session's index
	 * table.
	 */
	private void doInsertMessages(ArrayList<PiPiMessage> messages, String tableName){
		if(messages == null){
			return;
		}

		if(TextUtils.isEmpty(tableName)){
			return;
		}

		createMessageTable(tableName);

		StringBuffer buff = new StringBuffer();

		buff.append("INSERT INTO `"+ tableName + "`"
				+ "(`"+ MESSAGE_CREATED_TIME+"`"
				+ ", `"+ MESSAGE_CONTENT+"`"
				+ ", `"+ MESSAGE_ID+"`"
				+ ", `"+ MESSAGE_STATUS+"`"
				+ ", `"+ MESSAGE_SENDER_ID+"`"
				+ ", `"+ MESSAGE_RECEIVER_ID+"`"
				+ ", `"+ MESSAGE_SENT_TIME+"`"
				+ ",`"+ MESSAGE_RECEIVER_TYPE +"`"
				+")");
		buff.append(" VALUES ");
		PiPiMessage message = null;
		for(int i=0;i<messages.size();i++){
			message = messages.get(i);
			if(message != null){
				buff.append("(");
				buff.append(message.getmCreateTime());
				buff.append(",");
				buff.append("'"+encodeString(message.toDBJsonString())+"'");
				buff.append(",");
				buff.append("'"+message.getID()+"'");
				buff.append(",");
				// Status mapping NORMAL→0, REVOKED→1, REMOVED→2; readMessageInfo maps it back the
				// same way.
				if(message.getmState() == PiPiMessage.Status.NORMAL){
					buff.append(0);
				}else if(message.getmState() == PiPiMessage.Status.REVOKED){
					buff.append(1);
				} else if (message.getmState() == PiPiMessage.Status.REMOVED){
					buff.append(2);
				}
				buff.append(",");
				if(message.getmPiPiSender() != null){
					buff.append("'"+message.getmPiPiSender().getID()+"'");
				}else{
					buff.append("''");
				}
				buff.append(",");
				if(message.getmReceiver() != null){
					buff.append("'"+message.getmReceiver().getID()+"'");
				}else{
					buff.append("''");
				}
				buff.append(",");
				buff.append(message.getmSendTime());
				buff.append(",");
				if(message.getmReceiver() != null){
					buff.append("'"+message.getmReceiver().getType()+"'");
				}else{
					buff.append("''");
				}
				buff.append(")");
				if(i<messages.size()-1){
					buff.append(",");
				}
			}
		}

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Finds the content table through the session index and then rewrites content (only when
	 * toDBJsonString is non-null), status and sent time. Rows are matched by message ID alone.
	 */
	public void updateMessage(String sessionID, PiPiMessage message){
		if(message == null || TextUtils.isEmpty(sessionID)){
			return;
		}

		String tableName = queryMessageTableName(sessionID, message.getID());

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ tableName + "`");
		buff.append(" SET ");
		String tmpString = message.toDBJsonString();
		if(tmpString != null){
			buff.append("`"+MESSAGE_CONTENT+"`=" + "'"+encodeString(tmpString)+"'");
			buff.append(",");
		}
		buff.append("`"+MESSAGE_STATUS+"`=");
		if(message.getmState() == PiPiMessage.Status.NORMAL){
			buff.append(0);
		}else if(message.getmState() == PiPiMessage.Status.REVOKED){
			buff.append(1);
		}else if(message.getmState() == PiPiMessage.Status.REMOVED){
			buff.append(2);
		}
		buff.append(",");
		buff.append("`"+ MESSAGE_SENT_TIME+"`="+message.getmSendTime());
		buff.append(" WHERE `"+MESSAGE_ID+"`=");
		buff.append("'"+message.getID()+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Writes only the status column. It returns without a statement when the message has no entry
	 * in the session's index table.
	 */
	public void updateMessageState(String sessionID, PiPiMessage message){
		if(message == null || TextUtils.isEmpty(message.getID())){
			return;
		}

		String tableName = queryMessageTableName(sessionID, message.getID());
		if(TextUtils.isEmpty(tableName)){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ tableName + "`");
		buff.append(" SET ");
		buff.append("`"+MESSAGE_STATUS+"`=");
		if(message.getmState() == PiPiMessage.Status.NORMAL){
			buff.append("0");
		}else if(message.getmState() == PiPiMessage.Status.REVOKED){
			buff.append("1");
		}else if(message.getmState() == PiPiMessage.Status.REMOVED){
			buff.append("2");
		}
		buff.append(" WHERE `"+MESSAGE_ID+"`" + "='"+message.getID()+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Removes the message from its content table only. The session_message index row stays until
	 * deleteSessionMessage is called.
	 */
	public void deleteMessage(String sessionID, String messageID) {
		if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(messageID)) {
			return;
		}

		String tableName = queryMessageTableName(sessionID, messageID);

		doDeleteMessage(tableName, messageID);
	}

	private void doDeleteMessage(String tableName, String messageID){
		if(TextUtils.isEmpty(tableName) || TextUtils.isEmpty(messageID)){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("DELETE FROM `" + tableName + "` WHERE `"+ MESSAGE_ID +"`='" + messageID + "'");
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * The index row with the highest id is the most recently indexed message. Its table_name and
	 * message_id are then used for a second query on the content table. An empty index, or an
	 * index row missing either value, returns null.
	 */
	public PiPiMessage queryLastMessage(String sessionID){
		if(TextUtils.isEmpty(sessionID)){
			return null;
		}

		PiPiMessage message = null;

		String sql = "Select * From `session_message"+sessionID+"` ORDER BY `id` desc Limit 1";
		Cursor cursor = DBUtil.query(db, sql);
		String messageID = null;
		String messageTableName = null;
		int index = -1;
		if (cursor.moveToFirst()) {
			index = cursor.getColumnIndex("message_id");
			messageID = cursor.getString(index);

			index = cursor.getColumnIndex("table_name");
			messageTableName = cursor.getString(index);
		}else{
			cursor.close();
			return message;
		}
		cursor.close();

		if(TextUtils.isEmpty(messageTableName) || TextUtils.isEmpty(messageID)){
			return message;
		}

		sql = "Select * From `"+messageTableName+"` WHERE `message_id`='"+messageID+"'";
		cursor = DBUtil.query(db, sql);
		if (cursor.moveToFirst()) {
			message = readMessageInfo(cursor);
		}
		cursor.close();

		return message;
	}

	/**
	 * Member rows tie a user ID to an owner ID plus an owner type ("class", "group" or
	 * "consultant"), together with the identity name and key.
	 */
	private static final String MEMBER_TABLE_NAME = "member";
	private static final String MEMBER_ID = "id";// Autoincrement
	private static final String MEMBER_GROUP_ID = "group_id";
	private static final String MEMBER_GROUP_TYPE = "group_type";
	private static final String MEMBER_USER_ID = "user_id";
	private static final String MEMBER_IDENTITY = "identity";
	private static final String MEMBER_IDENTITY_KEY = "identity_key";

	/**
	 * No UNIQUE constraint covers group_id, group_type and user_id, so inserting the same member
	 * twice produces two rows.
	 */
	private void createMemberTable() {
		String sql = "CREATE TABLE IF NOT EXISTS `"
				+ MEMBER_TABLE_NAME
				+ "` ("
				+ "  `"
				+ MEMBER_ID
				+ "`  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  `"
				+ MEMBER_GROUP_ID
				+ "`  VARCHAR(64) NOT NULL,"
				+ "  `"
				+ MEMBER_GROUP_TYPE
				+ "` VARCHAR(12) NOT NULL,"
				+ "  `"
				+ MEMBER_USER_ID
				+ "` VARCHAR(64) NOT NULL,"
				+ "  `"
				+ MEMBER_IDENTITY
				+ "`  VARCHAR(16),"
				+ "  `"
				+ MEMBER_IDENTITY_KEY + "`  VARCHAR(16));";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Despite the parameter name, sessionID is the owning group, class or consultant ID and is
	 * stored in group_id. Members without a user are skipped. Only member rows are written here;
	 * user rows are written by the callers.
	 */
	public void insertMembers(String sessionID, String type, ArrayList<PiPiMember> members) {
		if (members == null) {
			return;
		}

		if(TextUtils.isEmpty(sessionID)){
			return;
		}

		if(TextUtils.isEmpty(type)){
			return;
		}

		String sql = "INSERT INTO `"
				+ MEMBER_TABLE_NAME
				+ "`"
				+ "(`"
				+ MEMBER_GROUP_TYPE
				+ "`"
				+ ", `"
				+ MEMBER_GROUP_ID
				+ "`"
				+ ", `"
				+ MEMBER_USER_ID
				+ "`"
				+ ", `"
				+ MEMBER_IDENTITY
				+ "`" + ", `" + MEMBER_IDENTITY_KEY + "`" + ") VALUES";

		StringBuffer buff = new StringBuffer();
		if (members != null) {
			buff.append(sql);
			PiPiMember member = null;
			PiPiUser user = null;
			for (int i = 0; i < members.size(); i++) {
				member = members.get(i);
				user = member.getmPiPiUser();
				if (user == null) {
					continue;
				}
				buff.append("(");
				buff.append("'" + type + "'");
				buff.append(",");
				buff.append("'" + sessionID + "'");
				buff.append(",");
				buff.append("'" + user.getID() + "'");
				buff.append(",");
				buff.append("'" + member.getmPiPiIdentity().getmName() + "'");
				buff.append(",");
				buff.append("'" + member.getmPiPiIdentity().getmKey() + "'");
				buff.append(")");
				if (i < members.size() - 1) {
					buff.append(",");
				}
			}
			DBUtil.executeSQL(db, buff.toString());
		}
	}

	private void updateMember(String groupID, String groupType, PiPiMember member){
		if(TextUtils.isEmpty(groupID)){
			return;
		}

		if(TextUtils.isEmpty(groupType)){
			return;
		}

		if(member == null){
			return;
		}

		PiPiUser user = member.getmPiPiUser();
		if(user == null || TextUtils.isEmpty(user.getID())){
			return;
		}

		if(member.getmPiPiIdentity() == null){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE SET ");
		buff.append("`"+MEMBER_IDENTITY+"`=" + "'"+member.getmPiPiIdentity().getmName()+"'");
		buff.append(",");
		buff.append("`"+MEMBER_IDENTITY+"`=" + "'"+member.getmPiPiIdentity().getmName()+"'");
		buff.append("`"+MEMBER_IDENTITY_KEY+"`=" + "'"+member.getmPiPiIdentity().getmKey()+"'");
		buff.append(" WHERE ");
		buff.append("`"+MEMBER_GROUP_ID+"`=");
		buff.append("'"+groupID+"'");
		buff.append(" AND ");
		buff.append("`"+MEMBER_GROUP_TYPE+"`=");
		buff.append("'"+groupType+"'");
		buff.append(" AND ");
		buff.append("`"+MEMBER_USER_ID+"`=");
		buff.append("'"+user.getID()+"'");
	}

	/**
	 * Deletes the rows matching owner ID, owner type and user ID together; any empty argument
	 * makes it do nothing.
	 */
	private void deleteMember(String groupID, String groupType, String userID){
		if(TextUtils.isEmpty(groupID)){
			return;
		}

		if(TextUtils.isEmpty(groupType)){
			return;
		}

		if(TextUtils.isEmpty(userID)){
			return;
		}

		String sql = "DELETE FROM `" + MEMBER_TABLE_NAME + "` WHERE `" +
				MEMBER_GROUP_ID + "`='" + groupID + "' AND `" +
				MEMBER_GROUP_TYPE + "`='" + groupType + "' AND `" +
				MEMBER_USER_ID + "`='" + userID + "'";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Brings the stored member list of one owner in line with the given list, matching by user ID.
	 * Example: stored {a, b} and given {b, c} deletes a, updates b together with its user row, and
	 * inserts c. A null list leaves the stored members alone.
	 */
	private void updatedMember(String groupID, String type, ArrayList<PiPiMember> members) {
		if (members == null) {
			return;
		}

		ArrayList<PiPiMember> savedMembers = queryMembers(groupID, type);

		HashMap<String, PiPiMember> savedMemberTable = new HashMap<String, PiPiMember>();
		HashMap<String, PiPiMember> memberTable = new HashMap<String, PiPiMember>();
		String userID = null;
		PiPiUser user = null;

		for(PiPiMember member : savedMembers){
			user = member.getmPiPiUser();
			if(user == null){
				continue;
			}
			userID = user.getID();
			if(TextUtils.isEmpty(userID)){
				continue;
			}

			savedMemberTable.put(userID, member);
		}

		for(PiPiMember member : members){
			user = member.getmPiPiUser();
			if(user == null){
				continue;
			}
			userID = user.getID();
			if(TextUtils.isEmpty(userID)){
				continue;
			}

			memberTable.put(userID, member);
		}

		Iterator<Map.Entry<String, PiPiMember>> iter = savedMemberTable.entrySet().iterator();
		PiPiMember tmpMember = null;
		ArrayList<String> checkedUserID = new ArrayList<String>();
		while (iter.hasNext()) {
			Map.Entry<String, PiPiMember> entry = iter.next();
			Object key = entry.getKey();
			if(key == null || !(key instanceof String)){
				continue;
			}

			userID = (String)key;
			tmpMember = memberTable.get(userID);
			// The member row is deleted before deleteUserSafe runs, so that check no longer sees
			// this membership and can drop the user row when no other membership references it.
			if(tmpMember == null){
				deleteMember(groupID, type, userID);
				deleteUserSafe(userID);
			}else{
				updateMember(groupID, type, tmpMember);
				updateUser(tmpMember.getmPiPiUser());

				checkedUserID.add(userID);
			}
		}

		// Removing the matched IDs leaves only the users that had no stored membership, which are
		// the ones to insert.
		for(String tmpID : checkedUserID){
			memberTable.remove(tmpID);
		}

		tmpMember = null;
		iter = memberTable.entrySet().iterator();
		ArrayList<PiPiMember> addedMember = new ArrayList<PiPiMember>();
		while (iter.hasNext()) {
			Map.Entry<String, PiPiMember> entry = iter.next();

			tmpMember = entry.getValue();
			addedMember.add(tmpMember);
		}

		// Only the new members are inserted; members already stored were handled in the loop
		// above.
		insertMembers(groupID, type, addedMember);
	}

	/**
	 * These three wrappers fix the owner type string that queryMembers filters on.
	 */
	public ArrayList<PiPiMember> queryClassMembers(String classID){
		return queryMembers(classID, "class");
	}

	public ArrayList<PiPiMember> queryGroupMembers(String groupID){
		return queryMembers(groupID, "group");
	}

	public ArrayList<PiPiMember> queryConsultantMembers(String consultantID){
		return queryMembers(consultantID, "consultant");
	}

	/**
	 * Reads the owner's member rows, which carry only user IDs, then loads the full users with one
	 * getUsers call and swaps them in. A member whose user has no stored row keeps its ID-only
	 * placeholder.
	 */
	public ArrayList<PiPiMember> queryMembers(String groupID, String grouptype) {
		ArrayList<PiPiMember> members = new ArrayList<PiPiMember>();

		String sql = "SELECT * FROM `"+ MEMBER_TABLE_NAME + "` WHERE `" +
				MEMBER_GROUP_ID + "`='" + groupID + "' AND " +
				"`" + MEMBER_GROUP_TYPE + "`='" + grouptype + "'";

		Cursor cursor = DBUtil.query(db, sql);
		if(cursor == null){
			return members;
		}

		if (cursor.moveToFirst()){
			// Keyed by user ID, so if the same user appears twice only the member kept last here
			// receives the loaded user.
			HashMap<String, PiPiMember> table = new HashMap<String, PiPiMember>();
			PiPiMember member = null;
			ArrayList<String> userIDList = new ArrayList<String>();
			do {
				member = readMemberInfo(cursor);
				members.add(member);

				PiPiUser user = member.getmPiPiUser();
				String userID = null;
				if(user != null){
					userID = user.getID();
					if(!TextUtils.isEmpty(userID)){
						userIDList.add(userID);
						table.put(userID, member);
					}
				}
			}while(cursor.moveToNext());

			ArrayList<PiPiUser> users = getUsers(userIDList);

			PiPiMember tmpMember = null;
			String userID = null;
			for(PiPiUser user : users){
				userID = user.getID();
				if(userID == null){
					continue;
				}

				tmpMember = table.get(userID);
				if(tmpMember != null){
					tmpMember.setmPiPiUser(user);
				}
			}
		}

		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return members;
	}

	/**
	 * Matches owner ID and user ID without filtering on owner type, so every type sharing that
	 * owner ID loses the user.
	 */
	public void removeSessionUser(String sessionID, String userID){
		if((TextUtils.isEmpty(sessionID)) || TextUtils.isEmpty(userID)){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("DELETE FROM `"+MEMBER_TABLE_NAME+"` WHERE ");
		buff.append("`"+MEMBER_GROUP_ID+"`=");
		buff.append("'"+sessionID+"'");
		buff.append(" AND ");
		buff.append("`"+MEMBER_USER_ID+"`=");
		buff.append("'"+userID+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	public String getMaxMessageID() {
		return "";
	}

	/**
	 * "group" is an SQL keyword, which is why each statement on this table quotes the name in
	 * backticks.
	 */
	private static final String GROUP_TABLE_NAME = "group";
	private static final String GROUP_AUTO_ID = "id";
	private static final String GROUP_ID = "group_id";
	private static final String GROUP_NAME = "name";
	private static final String GROUP_TOPIC = "topic";
	private static final String GROUP_AVATAR_URL = "avatar_storage_url";
	private static final String GROUP_ISMUTE = "is_mute";

	/**
	 * group_id is UNIQUE. created_at is written by insertGroupTable, and avatar_storage_url only
	 * by updateGroupAvatarURL.
	 */
	public void createGroupTable() {
		String sql = "create table IF NOT EXISTS `"
				+ GROUP_TABLE_NAME
				+ "` ( "
				+ "  `"
				+ GROUP_AUTO_ID
				+ "` INTEGER PRIMARY KEY AUTOINCREMENT, " + "  `" + GROUP_ID
				+ "` varchar(64) UNIQUE, " + "  `" + GROUP_NAME
				+ "` varchar(64), " + "  `" + GROUP_TOPIC
				+ "` varchar(128), " + "  `created_at` datetime, " + "  `"
				+ GROUP_ISMUTE
				+ "` boolean, " + "  `"
				+ GROUP_AVATAR_URL + "` varchar(1024))";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Consultants have two avatar columns: avatar_storage_url, read back as the local storage URL,
	 * and avatar_url, read back into a PiPiImage.
	 */
	public void createConsultantTable() {
		String sql = "create table IF NOT EXISTS `"
				+ CONSULTANT_TABLE_NAME
				+ "` ( "
				+ "  `"
				+ CONSULTANT_AUTO_ID
				+ "` INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "  `" + CONSULTANT_ID
				+ "` varchar(64) UNIQUE, " + "  `" + CONSULTANT_NAME
				+ "` varchar(64), " + "  `" + CONSULTANT_TOPIC
				+ "` varchar(128), " + "  `created_at` datetime, " + "  `"
				+ CONSULTANT_IS_MUTE
				+ "` boolean, " + "  `"
				+ CONSULTANT_AVATAR_URL
				+ "` varchar(1024), " + "  `" + "avatar_url" + "` varchar(1024))";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Upserts a group. If a row exists, updateGroup rewrites it and reconciles its members, and
	 * the method returns there. Otherwise the row, the member rows and the member users are
	 * inserted, and with a null member list only the row is written.
	 */
	public void insertGroup(PiPIGroup group){
		if(group == null){
			return;
		}

		if(TextUtils.isEmpty(group.getID())){
			return;
		}

		PiPIGroup tmpGroup = getGroupInfo(group.getID());
		if (tmpGroup == null) {
			insertGroupTable(group);
		} else {
			updateGroup(group);
			return;
		}

		ArrayList<PiPiMember> members = group.getmMember();
		if(members == null){
			return;
		}
		if(!TextUtils.isEmpty(group.getID())){
			insertMembers(group.getID(), "group", members);
		}

		// A member with a null user contributes null here; insertUsers skips nulls.
		ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();
		for(PiPiMember member : members){
			users.add(member.getmPiPiUser());
		}
		insertUsers(users);
	}

	/**
	 * Same flow as insertGroup, with members stored under owner type "consultant".
	 */
	public void insertConsultant(PiPiConsultant consultant){
		if(consultant == null){
			return;
		}

		if(TextUtils.isEmpty(consultant.getID())){
			return;
		}

		PiPiConsultant tmpConsultant = getConsultantInfo(consultant.getID());
		if (tmpConsultant == null) {
			insertConsultantTable(consultant);
		} else {
			updateConsultant(consultant);
			return;
		}

		ArrayList<PiPiMember> members = consultant.getmMember();
		if(members == null){
			return;
		}
		if(!TextUtils.isEmpty(consultant.getID())){
			insertMembers(consultant.getID(), "consultant", members);
		}

		ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();
		for(PiPiMember member : members){
			users.add(member.getmPiPiUser());
		}
		insertUsers(users);
	}

	/**
	 * Rewrites the group row and then reconciles its members; a null member list leaves the stored
	 * members untouched.
	 */
	public void updateGroup(PiPIGroup group){
		if(group == null){
			return;
		}

		String groupID = group.getID();
		if(TextUtils.isEmpty(groupID)){
			return;
		}

		doUpdateGroup(group);
		updatedMember(groupID, "group", group.getmMember());
	}

	/**
	 * Name and topic are only written when non-empty, each followed by a comma. is_mute is always
	 * written last, so the SET list stays valid whichever optional parts are present. With an
	 * empty name and a topic set, the list reads topic=..., is_mute=0.
	 */
	private void doUpdateGroup(PiPIGroup groupInfo) {
		if (groupInfo == null) {
			return;
		}

		String groupID = groupInfo.getID();
		if (TextUtils.isEmpty(groupID)) {
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `" + GROUP_TABLE_NAME + "`");
		buff.append(" SET ");
		if (!TextUtils.isEmpty(groupInfo.getmName())) {
			buff.append("`" + GROUP_NAME + "`=");
			buff.append("'" + encodeString(groupInfo.getmName()) + "'");
			buff.append(",");
		}
		if (!TextUtils.isEmpty(groupInfo.getmTopicAddress())) {
			buff.append("`" + GROUP_TOPIC + "`=");
			buff.append("'" + encodeString(groupInfo.getmTopicAddress()) + "'");
			buff.append(",");
		}

		buff.append("`" + GROUP_ISMUTE + "`=");
		buff.append(groupInfo.ismIsMute() == true ? 1 : 0);


		buff.append(" WHERE `" + GROUP_ID + "`=");
		buff.append("'" + groupID + "'");

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Rewrites the consultant row, then reconciles its members under owner type "consultant".
	 */
	public void updateConsultant(PiPiConsultant consultant){
		if(consultant == null){
			return;
		}

		String consultantID = consultant.getID();
		if(TextUtils.isEmpty(consultantID)){
			return;
		}

		doUpdateConsultant(consultant);
		updatedMember(consultantID, "consultant", consultant.getmMember());
	}

	/**
	 * Same optional-field pattern as doUpdateGroup with is_mute last; neither avatar column is
	 * changed here.
	 */
	private void doUpdateConsultant(PiPiConsultant consultant) {
		if (consultant == null) {
			return;
		}

		String consultantID = consultant.getID();
		if (TextUtils.isEmpty(consultantID)) {
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `" + CONSULTANT_TABLE_NAME + "`");
		buff.append(" SET ");
		if (!TextUtils.isEmpty(consultant.getmName())) {
			buff.append("`" + CONSULTANT_NAME + "`=");
			buff.append("'" + encodeString(consultant.getmName()) + "'");
			buff.append(",");
		}
		if (!TextUtils.isEmpty(consultant.getmTopicAddress())) {
			buff.append("`" + CONSULTANT_TOPIC + "`=");
			buff.append("'" + encodeString(consultant.getmTopicAddress()) + "'");
			buff.append(",");
		}

		buff.append("`" + CONSULTANT_IS_MUTE + "`=");
		buff.append(consultant.ismIsMute() == true ? 1 : 0);


		buff.append(" WHERE `" + CONSULTANT_ID + "`=");
		buff.append("'" + consultantID + "'");

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Replaces only the group's name, Base64-encoded; both arguments must be non-empty.
	 */
	public void updateGroupTitle(String groupID, String title) {
		if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(title)) {
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ GROUP_TABLE_NAME + "`");
		buff.append(" SET ");
		buff.append("`"+GROUP_NAME+"`=");
		buff.append("'"+encodeString(title)+"'");
		buff.append(" WHERE `"
				+ GROUP_ID+"`='"+groupID+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Replaces only the group's local avatar path; both arguments must be non-empty.
	 */
	public void updateGroupAvatarURL(String groupID, String filePath) {
		if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(filePath)) {
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ GROUP_TABLE_NAME + "`");
		buff.append(" SET ");
		buff.append("`"+GROUP_AVATAR_URL+"`=");
		buff.append("'"+encodeString(filePath)+"'");
		buff.append(" WHERE `"
				+ GROUP_ID+"`='"+groupID+"'");

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Returns only the group row, without members (getAllGroups attaches those), or null when none
	 * matches.
	 */
	public PiPIGroup getGroupInfo(String groupID) {
		if (TextUtils.isEmpty(groupID)) {
			return null;
		}

		PiPIGroup group = null;

		StringBuffer sql = new StringBuffer("SELECT * FROM `"
				+ GROUP_TABLE_NAME + "`");
		sql.append(" WHERE `"+ GROUP_ID+"`=");
		sql.append("'" + groupID + "'");
		Cursor cursor = DBUtil.query(db, sql.toString());
		
		if (cursor.moveToFirst()){
			System.out.println("cursor count = " + cursor.getCount());
			do{
				group = readGroupInfo(cursor);
			}while(cursor.moveToNext());
		}

		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return group;
	}

	/**
	 * Returns only the consultant row, without members, or null when none matches.
	 */
	public PiPiConsultant getConsultantInfo(String consultantID) {
		if (TextUtils.isEmpty(consultantID)) {
			return null;
		}

		PiPiConsultant consultant = null;

		StringBuffer sql = new StringBuffer("SELECT * FROM `"
				+ CONSULTANT_TABLE_NAME + "`");
		sql.append(" WHERE `"+ CONSULTANT_ID+"`=");
		sql.append("'" + consultantID + "'");
		Cursor cursor = DBUtil.query(db, sql.toString());

		if (cursor.moveToFirst()){
			System.out.println("cursor count = " + cursor.getCount());
			do{
				consultant = readConsultantInfo(cursor);
			}while(cursor.moveToNext());
		}

		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return consultant;
	}

	/**
	 * Same upsert flow as insertGroup, with members stored under owner type "class".
	 */
	public void insertClass(PiPiClass ppclass){
		if(ppclass == null){
			return;
		}

		if(TextUtils.isEmpty(ppclass.getID())){
			return;
		}

		PiPiClass tmpClassInfo = getClassInfo(ppclass.getID());
		if(tmpClassInfo == null){// add new
			doInsertClass(ppclass);
		}else{// update
			updateClass(ppclass);
			return;
		}

		if(ppclass.getMembers() == null){
			return;
		}

		ArrayList<PiPiMember> members = ppclass.getMembers();
		if(!TextUtils.isEmpty(ppclass.getID())){
			insertMembers(ppclass.getID() , "class", members);
		}

		ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();
		for(PiPiMember member : members){
			users.add(member.getmPiPiUser());
		}
		insertUsers(users);
	}

	/**
	 * created_at is written in milliseconds, while sessions store created_time in seconds. The
	 * avatar path is not part of the insert.
	 */
	private void insertGroupTable(PiPIGroup group) {
		if (group == null) {
			return;
		}

		StringBuffer buff = new StringBuffer();

		buff.append("INSERT INTO `" + GROUP_TABLE_NAME + "`" + "(`"
				+ "created_at" + "`" + ", `" + GROUP_ID + "`" + ", `"
				+ GROUP_NAME + "`" + ", `" + GROUP_TOPIC + "`" + ", `"
				+ GROUP_ISMUTE + "`" + ")");
		buff.append(" VALUES ");
		buff.append("(");
		buff.append(System.currentTimeMillis());
		buff.append(",");
		buff.append("'" + group.getID() + "'");
		buff.append(",");
		buff.append("'" + encodeString(group.getmName()) + "'");
		buff.append(",");
		buff.append("'" + encodeString(group.getmTopicAddress()) + "'");
		buff.append(",");
		buff.append(group.ismIsMute() == true ? 1 : 0);
		buff.append(")");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * The consultant's image URL goes into avatar_url; avatar_storage_url is left empty at insert.
	 */
	private void insertConsultantTable(PiPiConsultant consultant) {
		if (consultant == null) {
			return;
		}

		StringBuffer buff = new StringBuffer();

		buff.append("INSERT INTO `" + CONSULTANT_TABLE_NAME + "`" + "(`"
				+ "created_at" + "`" + ", `" + CONSULTANT_ID + "`" + ", `"
				+ CONSULTANT_NAME + "`" + ", `" + CONSULTANT_TOPIC + "`" + ", `"
				+ CONSULTANT_IS_MUTE + "`" + ", `" + "avatar_url" + "`" + ")");
		buff.append(" VALUES ");
		buff.append("(");
		buff.append(System.currentTimeMillis());
		buff.append(",");
		buff.append("'" + consultant.getID() + "'");
		buff.append(",");
		buff.append("'" + encodeString(consultant.getmName()) + "'");
		buff.append(",");
		buff.append("'" + encodeString(consultant.getmTopicAddress()) + "'");
		buff.append(",");
		buff.append(consultant.ismIsMute() == true ? 1 : 0);
		buff.append(",");
		buff.append("'" + encodeString(consultant.getmAvatar().getmUrl())
				+ "'");
		buff.append(")");

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Replaces only the class's local avatar path; both arguments must be non-empty.
	 */
	public void updateClassAvatarURL(String classID, String filePath) {
		if (TextUtils.isEmpty(classID) || TextUtils.isEmpty(filePath)) {
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+ CLASS_TABLE_NAME + "`");
		buff.append(" SET ");
		buff.append("`"+CLASS_AVATAR_URL+"`=");
		buff.append("'"+encodeString(filePath)+"'");
		buff.append(" WHERE `"
				+ CLASS_ID+"`='"+classID+"'");

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Rewrites the class row, then reconciles its members under owner type "class".
	 */
	public void updateClass(PiPiClass classInfo) {
		if (classInfo == null) {
			return;
		}

		String classID = classInfo.getID();
		if (TextUtils.isEmpty(classID)) {
			return;
		}

		doUpdateClass(classInfo);
		updatedMember(classID, "class", classInfo.getMembers());
	}

	/**
	 * For each group row it runs a member query, which in turn runs a user query, all while the
	 * outer cursor stays open.
	 */
	public ArrayList<PiPIGroup> getAllGroups() {
		ArrayList<PiPIGroup> groups = new ArrayList<PiPIGroup>();

		StringBuffer sql = new StringBuffer("SELECT * FROM `"
				+ GROUP_TABLE_NAME + "`");
		Cursor cursor = DBUtil.query(db, sql.toString());

		PiPIGroup groupInfo = null;
		if(cursor != null){
			if (cursor.moveToFirst()){
				do{
					groupInfo = readGroupInfo(cursor);

					ArrayList<PiPiMember> members = queryGroupMembers(groupInfo.getID());
					groupInfo.setmMember(members);

					groups.add(groupInfo);
				}while(cursor.moveToNext());
			}
			
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return groups;
	}

	/**
	 * Same pattern as getAllGroups: each consultant gets its member list through a separate query.
	 */
	public ArrayList<PiPiConsultant> getAllConsultants(){
		ArrayList<PiPiConsultant> consultants = new ArrayList<PiPiConsultant>();

		StringBuffer sql = new StringBuffer("SELECT * FROM `"
				+ CONSULTANT_TABLE_NAME + "`");
		Cursor cursor = DBUtil.query(db, sql.toString());

		PiPiConsultant consultantInfo = null;
		if(cursor != null){
			if (cursor.moveToFirst()){
				do{
					consultantInfo = readConsultantInfo(cursor);
					ArrayList<PiPiMember> members = queryConsultantMembers(consultantInfo.getID());
					consultantInfo.setmMember(members);
					consultants.add(consultantInfo);
				}while(cursor.moveToNext());
			}
			
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return consultants;
	}

	/**
	 * CONSULTANT_ID is declared among the class columns, but it names the ID column of the
	 * consultant table.
	 */
	private static final String CLASS_TABLE_NAME = "class";
	private static final String CLASS_ID = "class_id";
	private static final String CONSULTANT_ID = "consultant_id";
	private static final String CLASS_COACH_GROUP_ID = "coach_group_id";
	private static final String CLASS_AVATAR_URL = "avatar_storage_url";
	private static final String CLASS_UPDATED_AT = "updated_at";
	private static final String CLASS_STATUS = "status";
	private static final String CLASS_TYPE = "type";
	private static final String CLASS_NAME = "name";
	private static final String CLASS_TOPIC = "topic";
	private static final String CLASS_START_TIME = "start_time";
	private static final String CLASS_END_TIME = "end_time";
	private static final String CLASS_ISMUTE = "is_mute";
	
	private static final String CONSULTANT_TABLE_NAME = "consultant";
	private static final String CONSULTANT_AUTO_ID = "id";
	private static final String CONSULTANT_NAME = "name";
	private static final String CONSULTANT_TOPIC = "topic";
	private static final String CONSULTANT_AVATAR_URL = "avatar_storage_url";
	private static final String CONSULTANT_IS_MUTE = "is_mute";
	
	/**
	 * class_id is UNIQUE, and name and is_mute are NOT NULL, so a class always needs a title and a
	 * mute flag at insert.
	 */
	public void createClassTable() {
		String sql = "create table IF NOT EXISTS `"
				+ CLASS_TABLE_NAME
				+ "` ( "
				+ "  `id` INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "  `"
				+ CLASS_ID
				+ "` varchar(64) UNIQUE,"
				+ "  `"
				+ CLASS_COACH_GROUP_ID
				+ "` varchar(64) ,"
				+ "  `"
				+ CLASS_NAME
				+ "` varchar(100) not null,"
				+ "  `"
				+ CLASS_STATUS
				+ "` varchar(10)  null,"
				+ "  `"
				+ CLASS_ISMUTE
				+ "` boolean not null,"
				+ "  `"
				+ CLASS_TYPE
				+ "` varchar(100)  null,"
				+ "  `"
				+ CLASS_START_TIME
				+ "` datetime,"
				+ "  `"
				+ CLASS_END_TIME
				+ "` timestamp,"
				+ "  `"
				+ CLASS_UPDATED_AT
				+ "` timestamp,"
				+ "  `"
				+ CLASS_TOPIC + "` varchar(128)," + "  `"
				+ CLASS_AVATAR_URL + "` varchar(1024));";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * updated_at is set to the current time in milliseconds. coach_group_id is always NULL at
	 * insert, and status is NULL when the class has no state.
	 */
	public void doInsertClass(PiPiClass classInfo){
		if(classInfo == null){
			return;
		}

		StringBuffer buff = new StringBuffer();

		buff.append("INSERT INTO `"
				+ CLASS_TABLE_NAME
				+ "`"
				+ "(`"
				+ CLASS_UPDATED_AT
				+ "`"
				+ ", `"
				+ CLASS_ID
				+ "`"
				+ ", `"
				+ CLASS_NAME
				+ "`"
				+ ", `"
				+ CLASS_TOPIC
				+ "`" + ", `" + CLASS_ISMUTE + "`" + ", `" + CLASS_COACH_GROUP_ID + "`"+ ", `" + CLASS_STATUS + "`"+ ", `" + CLASS_TYPE+ "`"+ ", `" + CLASS_START_TIME+ "`"+ "," + "`"+ CLASS_END_TIME+ "`"+ ","+ "`"+ CLASS_AVATAR_URL
				+ "`"
				+ ")");
		buff.append(" VALUES ");
		buff.append("(");
		buff.append(System.currentTimeMillis());
		buff.append(",");
		buff.append("'" + classInfo.getID() + "'");
		buff.append(",");
		buff.append("'" + encodeString(classInfo.getmTitle()) + "'");
		buff.append(",");
		buff.append("'" + encodeString(classInfo.getmTopicAddress()) + "'");
		buff.append(",");
		buff.append(classInfo.ismIsMute() == true ? 1 : 0);
		buff.append(",");
		buff.append("null");
		buff.append(",");
		buff.append(classInfo.getmState() == null ? "null" : "'" + classInfo.getmState() + "'");
		buff.append(",");
		buff.append("'" + classInfo.getmType() + "'");
		buff.append(",");
		buff.append("'" + classInfo.getmStartTime() + "'");
		buff.append(",");
		buff.append((classInfo.getmEndTime()));
		buff.append(",");
		buff.append("'" + encodeString(classInfo.getmAvatarStorageURL()) + "'");
		buff.append(")");
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Title, topic, status and type are only written when non-empty, and start and end times only
	 * when non-zero, so an update cannot set those values to empty or zero. is_mute is always
	 * written last to keep the SET list valid.
	 */
	private void doUpdateClass(PiPiClass classInfo){
		if(classInfo == null){
			return;
		}

		String classID = classInfo.getID();
		if(TextUtils.isEmpty(classID)){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `" + CLASS_TABLE_NAME + "`");
		buff.append(" SET ");
		if(!TextUtils.isEmpty(classInfo.getmTitle()))
		{
			buff.append("`" + CLASS_NAME + "`=");
			buff.append("'" + encodeString(classInfo.getmTitle()) + "'");
			buff.append(",");
		}
		if(!TextUtils.isEmpty(classInfo.getmTopicAddress()))
		{
			buff.append("`" + CLASS_TOPIC + "`=");
			buff.append("'" + encodeString(classInfo.getmTopicAddress()) + "'");
			buff.append(",");
		}
		if(!TextUtils.isEmpty(classInfo.getmState()))
		{
			buff.append("`" + CLASS_STATUS + "`=");
			buff.append("'" + classInfo.getmState() + "'");
			buff.append(",");
		}
		if(!TextUtils.isEmpty(classInfo.getmType()))
		{
			buff.append("`" + CLASS_TYPE + "`=");
			buff.append("'" + classInfo.getmType() + "'");
			buff.append(",");
		}
		if(classInfo.getmStartTime() != 0)
		{
			buff.append("`" + CLASS_START_TIME + "`=");
			buff.append((classInfo.getmStartTime()));
			buff.append(",");
		}
		if(classInfo.getmEndTime() != 0)
		{
			buff.append("`" + CLASS_END_TIME + "`=");
			buff.append((classInfo.getmEndTime()));
			buff.append(",");
		}
		
		buff.append("`" + CLASS_ISMUTE + "`=");
		buff.append(classInfo.ismIsMute() == true ? 1 : 0);
		buff.append(" WHERE `" + CLASS_ID + "`=");
		buff.append("'" + classID + "'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Each class row gets its member list through queryClassMembers, which is one extra member
	 * query and one user query per class.
	 */
	public ArrayList<PiPiClass> getAllClasses() {
		ArrayList<PiPiClass> classes = new ArrayList<PiPiClass>();

		StringBuffer sql = new StringBuffer("SELECT * FROM `"
				+ CLASS_TABLE_NAME + "`");
		Cursor cursor = DBUtil.query(db, sql.toString());

		PiPiClass classInfo = null;
		if(cursor != null){
			if (cursor.moveToFirst()){
				System.out.println("cursor count = " + cursor.getCount());
				do{
					classInfo = readClassInfo(cursor);

					ArrayList<PiPiMember> members = queryClassMembers(classInfo.getID());
					classInfo.setMembers(members);

					classes.add(classInfo);
				}while(cursor.moveToNext());
			}
			
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return classes;
	}

	/**
	 * Returns only the class row, without members, or null for an empty ID or no match.
	 */
	public PiPiClass getClassInfo(String classID){
		if(TextUtils.isEmpty(classID)){
			return null;
		}

		PiPiClass classInfo = null;

		StringBuffer sql = new StringBuffer("SELECT * FROM `"
				+ CLASS_TABLE_NAME + "`");
		sql.append(" WHERE `"+ CLASS_ID+"`=");
		sql.append("'" + classID + "'");
		Cursor cursor = DBUtil.query(db, sql.toString());
		
		if(cursor != null){
			if (cursor.moveToFirst()){
				System.out.println("cursor count = " + cursor.getCount());
				do{
					classInfo = readClassInfo(cursor);
				}while(cursor.moveToNext());
			}
			
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return classInfo;
	}

	/**
	 * Maps one class row. Text columns are Base64-decoded, except status and type, which are
	 * stored raw. Any non-zero is_mute counts as muted.
	 */
	private PiPiClass readClassInfo(Cursor cursor) {
		PiPiClass classInfo = new PiPiClass();

		int index = cursor.getColumnIndex(CLASS_ID);
		String tmpString = cursor.getString(index);
		classInfo.setID(tmpString);

		index = cursor.getColumnIndex(CLASS_NAME);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		classInfo.setmTitle(tmpString);

		index = cursor.getColumnIndex(CLASS_UPDATED_AT);
		long tmpLong = cursor.getLong(index);

		index = cursor.getColumnIndex(CLASS_AVATAR_URL);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		classInfo.setmAvatarStorageURL(tmpString);

		index = cursor.getColumnIndex(CLASS_TOPIC);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		classInfo.setmTopicAddress(tmpString);

		index = cursor.getColumnIndex(CLASS_ISMUTE);
		int tmpInt = cursor.getInt(index);
		classInfo.setmIsMute(tmpInt == 0 ? false : true);

		index = cursor.getColumnIndex(CLASS_STATUS);
		tmpString = cursor.getString(index);
		classInfo.setmState(tmpString);

		index = cursor.getColumnIndex(CLASS_TYPE);
		tmpString = cursor.getString(index);
		classInfo.setmType(tmpString);

		index = cursor.getColumnIndex(CLASS_START_TIME);
		tmpLong = cursor.getLong(index);
		classInfo.setmStartTime(tmpLong);

		index = cursor.getColumnIndex(CLASS_END_TIME);
		tmpLong = cursor.getLong(index);
		classInfo.setmEndTime(tmpLong);

		return classInfo;
	}

	/**
	 * Maps one group row; the member list is not loaded here.
	 */
	private PiPIGroup readGroupInfo(Cursor cursor) {
		PiPIGroup groupInfo = new PiPIGroup();

		int index = cursor.getColumnIndex(GROUP_ID);
		String tmpString = cursor.getString(index);
		groupInfo.setID(tmpString);

		index = cursor.getColumnIndex(GROUP_NAME);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		groupInfo.setmName(tmpString);
		
		index = cursor.getColumnIndex(GROUP_AVATAR_URL);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		groupInfo.setmAvatarStorageURL(tmpString);

		index = cursor.getColumnIndex(GROUP_TOPIC);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		groupInfo.setmTopicAddress(tmpString);

		index = cursor.getColumnIndex(GROUP_ISMUTE);
		int tmpInt = cursor.getInt(index);
		groupInfo.setmIsMute(tmpInt == 0 ? false : true);

		return groupInfo;
	}
	
	/**
	 * Maps one consultant row; avatar_url is wrapped in a new PiPiImage whether or not a URL is
	 * stored.
	 */
	private PiPiConsultant readConsultantInfo(Cursor cursor) {
		PiPiConsultant consultantInfo = new PiPiConsultant();

		int index = cursor.getColumnIndex(CONSULTANT_ID);
		String tmpString = cursor.getString(index);
		consultantInfo.setID(tmpString);

		index = cursor.getColumnIndex(CONSULTANT_NAME);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		consultantInfo.setmName(tmpString);
		
		index = cursor.getColumnIndex(CONSULTANT_AVATAR_URL);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		consultantInfo.setmAvatarStorageURL(tmpString);

		index = cursor.getColumnIndex(CONSULTANT_TOPIC);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		consultantInfo.setmTopicAddress(tmpString);

		index = cursor.getColumnIndex(CONSULTANT_IS_MUTE);
		int tmpInt = cursor.getInt(index);
		consultantInfo.setmIsMute(tmpInt == 0 ? false : true);
		
		index = cursor.getColumnIndex("avatar_url");
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		PiPiImage image = new PiPiImage();
		image.setmUrl(tmpString);
		consultantInfo.setmAvatar(image);
		

		return consultantInfo;
	}

	/**
	 * Maps one user row. The avatar URL is always wrapped in a new PiPiImage, so a user read from
	 * here never has a null image object even when the stored URL is empty.
	 */
	private PiPiUser readUserInfo(Cursor cursor) {
		if(cursor == null){
			return null;
		}
		
		PiPiUser user = new PiPiUser();

		int index = cursor.getColumnIndex(USER_ID);
		String tmpString = cursor.getString(index);
		user.setID(tmpString);

		index = cursor.getColumnIndex(USER_NAME);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		user.setmNickName(tmpString);

		index = cursor.getColumnIndex(USER_CREATE_TIME);
		long tmpLong = cursor.getLong(index);
		user.setmCreate_at(tmpLong);

		index = cursor.getColumnIndex(USER_AVATAR_URL);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		PiPiImage tmpImage = new PiPiImage();
		tmpImage.setmUrl(tmpString);
		user.setMpiPiPiImage(tmpImage);

		index = cursor.getColumnIndex(USER_AVATAR_STORAGE_URI);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		user.setmAvatarStorageURL(tmpString);

		index = cursor.getColumnIndex(USER_TOPIC);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		user.setmTopicAddress(tmpString);

		return user;
	}

	/**
	 * Maps a content-table row and resolves the receiver and sender through the user, group, class
	 * and consultant data managers. It therefore issues further lookups for every message read.
	 */
	private PiPiMessage readMessageInfo(Cursor cursor){
		PiPiMessage message = new PiPiMessage();

		int index = cursor.getColumnIndex(MESSAGE_ID);
		String tmpString = cursor.getString(index);
		message.setID(tmpString);

		index = cursor.getColumnIndex(MESSAGE_CONTENT);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		message.setmContent(tmpString);

		index = cursor.getColumnIndex(MESSAGE_SENT_TIME);
		long tmpLong = cursor.getLong(index);
		message.setmSendTime(tmpLong);

		index = cursor.getColumnIndex(MESSAGE_STATUS);
		int tmpInt = cursor.getInt(index);
		// A status value other than 0, 1 or 2 leaves the message's state at whatever PiPiMessage
		// starts with.
		if(tmpInt == 0){
			message.setmState(PiPiMessage.Status.NORMAL);
		}else if(tmpInt == 1){
			message.setmState(PiPiMessage.Status.REVOKED);
		}else if(tmpInt == 2){
			message.setmState(PiPiMessage.Status.REMOVED);
		}

		index = cursor.getColumnIndex(MESSAGE_RECEIVER_ID);
		String receiverID = cursor.getString(index);

		index = cursor.getColumnIndex(MESSAGE_RECEIVER_TYPE);
		tmpString = cursor.getString(index);

		// The receiver object is always attached. Its user, group, class or consultant is filled
		// only when the stored type is one of those four words, and an empty or unknown type
		// leaves it empty.
		PiPiIMUser receiver = new PiPiIMUser();
		message.setmReceiver(receiver);
		if(!TextUtils.isEmpty(tmpString)){
			if(tmpString.equals("user")){
				PiPiUser tmpUser = PiPiUserDataManager.getInstance().getUserByID(receiverID);
				receiver.setmUser(tmpUser);
			}else if(tmpString.equals("group")){
				PiPIGroup tmpGroup = PiPiGroupDataManager.getInstance().getGroupByID(receiverID);
				receiver.setmGroup(tmpGroup);
			}else if(tmpString.equals("class")){
				PiPiClass tmpClass = PiPiClassDataManager.getInstance().getClassInfo(receiverID);
				receiver.setmClass(tmpClass);
			}else if(tmpString.equals("consultant")){
				PiPiConsultant tmpConsultant = PiPiConsultantDataManager.getInstance().getConsultantByID(receiverID);
				receiver.setmConsultant(tmpConsultant);
			}
		}

		index = cursor.getColumnIndex(MESSAGE_SENDER_ID);
		tmpString = cursor.getString(index);
		// If the user manager does not know the sender, a placeholder user carrying only the
		// stored ID stands in.
		PiPiUser sender = PiPiUserDataManager.getInstance().getUserByID(tmpString);
		if(sender == null){
			sender = new PiPiUser();
			sender.setID(tmpString);
		}
		message.setmPiPiSender(sender);

		return message;
	}

	/**
	 * Builds a member with an identity from the name and key columns and a user holding only its
	 * ID; queryMembers later swaps in the full user.
	 */
	private PiPiMember readMemberInfo(Cursor cursor){
		PiPiMember member = new PiPiMember();

		int index = cursor.getColumnIndex(MEMBER_IDENTITY);
		String tmpString = cursor.getString(index);
		PiPiIdentity identity = new PiPiIdentity();
		identity.setmName(tmpString);
		member.setmPiPiIdentity(identity);

		index = cursor.getColumnIndex(MEMBER_IDENTITY_KEY);
		tmpString = cursor.getString(index);
		identity.setmKey(tmpString);

		index = cursor.getColumnIndex(MEMBER_USER_ID);
		tmpString = cursor.getString(index);
		PiPiUser user = new PiPiUser();
		user.setID(tmpString);
		member.setmPiPiUser(user);

		return member;
	}

	/**
	 * Sessions come back with the most recently updated first, as ordered by updated_time.
	 */
	public ArrayList<PiPiSession> getAllSessions() {
		ArrayList<PiPiSession> sessions = new ArrayList<PiPiSession>();

		StringBuffer sql = new StringBuffer("SELECT * FROM `"
				+ SESSION_TABLE_NAME + "` ORDER BY `"+SESSION_UPDATED_TIME+"` desc");
		Cursor cursor = DBUtil.query(db, sql.toString());
		if(cursor != null){
			if (cursor.moveToFirst()){
				System.out.println("cursor count = " + cursor.getCount());
				do{
					PiPiSession session = readSessionInfo(cursor);
					sessions.add(session);
				}while(cursor.moveToNext());
			}
			
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return sessions;
	}

	/**
	 * Maps one session row. The peer ID field it fills depends on sender_type.
	 */
	private PiPiSession readSessionInfo(Cursor cursor){
		if(cursor == null){
			return null;
		}

		PiPiSession session = new PiPiSession();

		int index = cursor.getColumnIndex(SESSION_ID);
		String tmpString = cursor.getString(index);
		session.setID(tmpString);

		index = cursor.getColumnIndex(SESSION_TITLE);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		session.setmTitle(tmpString);

		index = cursor.getColumnIndex(SESSION_AVATAR_STORAGE_URI);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		session.setmAvatarURl(tmpString);

		index = cursor.getColumnIndex(SESSION_LAST_MESSAGE);
		tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);
		// Any parse failure, including the empty string stored for a missing last message, is
		// swallowed and leaves the last message unset.
		try {
			JSONObject tmpObject = new JSONObject(tmpString);
			PiPiMessage message = PiPiMessage.Parse(tmpObject);
			session.setmLastMessage(message);
		} catch (Exception e) {
		}

		index = cursor.getColumnIndex(SESSION_CREATED_TIME);
		long tmpLong = cursor.getLong(index);
		session.setmCreateTime(tmpLong);

		index = cursor.getColumnIndex(SESSION_NEW_MESSAGE_COUNT);
		int tmpInt = cursor.getInt(index);
		session.setmNewMessageCount(tmpInt);

		index = cursor.getColumnIndex(SESSION_UPDATED_TIME);
		tmpLong = cursor.getLong(index);
		session.setmLastUpdateTime(tmpLong);

		index = cursor.getColumnIndex(SESSION_ALERT_ON);
		tmpInt = cursor.getInt(index);
		session.setAlertOn(tmpInt == 0 ? false : true);

		index = cursor.getColumnIndex(SESSION_SENDER_ID);
		String senderID = cursor.getString(index);

		index = cursor.getColumnIndex(SESSION_SENDER_TYPE);
		tmpString = cursor.getString(index);

		// With no stored sender type the session keeps no peer ID; an empty or unknown type has
		// the same effect.
		if(tmpString == null){
			return session;
		}

		if(tmpString.equals("user")){
			session.setmUserID(senderID);
		}else if(tmpString.equals("class")){
			session.setmClassID(senderID);
		}else if(tmpString.equals("group")){
			session.setmGroupID(senderID);
		}else if(tmpString.equals("consultant")){
			session.setmConsultantID(senderID);
		}

		return session;
	}
	
	
	
	/**
	 * Index table for one session. Each row names the content table holding a message (table_name)
	 * and the message's read flag. message_id is UNIQUE, so a message can be indexed only once per
	 * session.
	 */
	public void createSessionMessageTable(String sessionID){
		if(TextUtils.isEmpty(sessionID)){
			return;
		}

		String sql = "create table IF NOT EXISTS `session_message"+sessionID+"` (`id` integer primary key autoincrement," +
				"`table_name` VARCHAR(128) NOT NULL," +
				"`message_id` varchar(64) UNIQUE NOT NULL, " +
				" `is_read` boolean);";

		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Appends one index row; a repeated message ID is rejected by the UNIQUE column. The read flag
	 * is stored as 1 or 0.
	 */
	public void insertSessionMessage(String sessionID, String tableName, String messageID, boolean isread){
		if(TextUtils.isEmpty(sessionID)||TextUtils.isEmpty(messageID)){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("INSERT INTO `session_message"+sessionID+"` (`message_id`,`table_name`, `is_read`)");
		buff.append(" VALUES ");
		buff.append("(");
		buff.append("'"+messageID+"'");
		buff.append(",");
		buff.append("'"+tableName+"'");
		buff.append(",");
		buff.append((isread==true)?(1):(0));
		buff.append(")");
		
		DBUtil.executeSQL(db, buff.toString());
	}
	
	/**
	 * Marks one indexed message read or unread. Unlike the other session_message methods it does
	 * not check its arguments for empty values.
	 */
	public void updateSessioMessageState(String sessionID, String messageID, boolean isread){
		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `session_message"+sessionID+"` SET `is_read`=");
		buff.append((isread==true)?(1):(0));
		buff.append(" WHERE `message_id`=");
		buff.append("'"+messageID+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Updates many index rows in one statement. Each ID is written followed by a comma and the
	 * trailing comma is then cut, so ["m1", "m2"] yields in('m1','m2'). A null or empty list makes
	 * it do nothing.
	 */
	private void updateSessioMessageState(String sessionID, ArrayList<String> messageIDs, boolean isread){
		if(messageIDs == null || messageIDs.size() <= 0){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `session_message"+sessionID+"` SET `is_read`=");
		buff.append((isread==true)?(1):(0));
		buff.append(" WHERE `message_id` in(");

		for(String messageID : messageIDs){
			buff.append("'"+messageID+"'"+",");
		}

		if(buff.charAt(buff.length()-1) == ','){
			buff.deleteCharAt(buff.length()-1);
		}

		buff.append(")");

		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Removes only the index row; the message stays in its content table.
	 */
	public void deleteSessionMessage(String sessionID, String messageID){
		if(TextUtils.isEmpty(sessionID)|| TextUtils.isEmpty(messageID)){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("DELETE FROM `" + "session_message" + sessionID + "` WHERE `"+ "message_id" +"`='" + messageID + "'");
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Returns null for empty arguments or when the message is not indexed, an empty string when
	 * the query gives no cursor, and otherwise the stored content table name.
	 */
	public String queryMessageTableName(String sessionID, String messageID){
		if(TextUtils.isEmpty(sessionID)||TextUtils.isEmpty(messageID)){
			return null;
		}

		String sql = "Select * From `session_message"+sessionID+"` WHERE `message_id`='"+messageID+"'";
		Cursor cursor = DBUtil.query(db, sql);
		if(cursor == null){
			return "";
		}

		String tmpString = null;
		if(cursor.moveToFirst()){
			int index = cursor.getColumnIndex("table_name");
			tmpString = cursor.getString(index);
		}
		
		try {
			cursor.close();
		} catch (Exception ex) {
		}
		
		return tmpString;
	}

	/**
	 * Returns one page of a session's messages. It first counts unread index rows, then reads
	 * index rows newest first, marks them all read, fetches the content from each referenced
	 * table, and reverses the list.
	 */
	public ArrayList<PiPiMessage> queryMessages(String sessionID, int pageIndex, int count){
		// Only unread rows (is_read = 0) are counted; this count decides how far the first page is
		// widened.
		String sql = "SELECT count(*) as `count` from `session_message"+sessionID+"` WHERE `is_read`=0";
		Cursor cursor = null;
		int recordCount = 0;
		int pageCount = 0;
		try {
			cursor = DBUtil.query(db, sql);
			if(cursor.moveToFirst()){
				cursor.getColumnNames();
				
				int index = -1;
				index = cursor.getColumnIndex("count");
				recordCount = cursor.getInt(index);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			cursor.close();
		} catch (Exception ex) {
		}

		// the first page is widened so that all unread messages are returned at once
		if(pageIndex == 0){
			// With count 20: 5 unread messages gives Limit 20 Offset 0, while 45 unread gives
			// pageCount 45/20+1 = 3 and Limit 60 Offset 0. A count of 0 with a non-empty unread
			// set would divide by zero here.
			if(recordCount < count){
				sql = "Select * From `session_message"+sessionID+"`"+"ORDER BY `id` desc Limit "+count+" Offset "+pageIndex*count;
			}else{
				pageCount = recordCount / count + 1;
				sql = "Select * From `session_message"+sessionID+"`"+"ORDER BY `id` desc Limit "+pageCount*count+" Offset 0";
			}
		}else{
			// Later pages use a plain offset, so pageIndex 2 with count 20 reads Limit 20 Offset
			// 40. This does not account for a widened first page.
			sql = "Select * From `session_message"+sessionID+"`"+"ORDER BY `id` desc Limit "+count+" Offset "+pageIndex*count;
		}
		
		cursor = DBUtil.query(db, sql);

		ArrayList<String> messageIDs = new ArrayList<String>();
		ArrayList<String> tablestamp = new ArrayList<String>();
		HashMap<String, ArrayList<String>> messageTable = new HashMap<String, ArrayList<String> >();
		HashMap<String, Boolean> isReadTable = new HashMap<String, Boolean>();
		ArrayList<String> messages = null;
		Boolean isReadObject = null;
		// Index rows are grouped by content table: tablestamp keeps each table in order of first
		// appearance, and messageTable keeps each table's IDs in newest-first order.
		if (cursor.moveToFirst()){
			System.out.println("cursor count = " + cursor.getCount());
			do{
				int index = -1;
				index = cursor.getColumnIndex("message_id");
				String messageID = cursor.getString(index);
				messageIDs.add(messageID);

				index = cursor.getColumnIndex("table_name");
				String tableName = cursor.getString(index);
				messages = messageTable.get(tableName);
				if(messages == null){
					messages = new ArrayList<String>();
					messageTable.put(tableName, messages);
					tablestamp.add(tableName);
				}
				messages.add(messageID);

				index = cursor.getColumnIndex("is_read");
				int tmpInt = cursor.getInt(index);
				// The read flag is captured before the rows are marked read below, so the returned
				// messages show whether they were read before this call.
				isReadTable.put(messageID, new Boolean(tmpInt==1 ? true : false));
			}while(cursor.moveToNext());

			// Every message fetched for this page is marked read in the index, whatever its
			// earlier state.
			updateSessioMessageState(sessionID, messageIDs, true);
		}
		
		try {
			cursor.close();
		} catch (Exception ex) {
		}
		
		StringBuffer buff = new StringBuffer("SELECT * from ");
		StringBuffer messageSQL = new StringBuffer();

		ArrayList<PiPiMessage> messages2 = new ArrayList<PiPiMessage>();
		HashMap<String, PiPiMessage> messageTmpTable = new HashMap<String, PiPiMessage> ();

		// Runs one IN (...) query per content table, and reading each row resolves its sender and
		// receiver through the data managers.
		for(int i=0;i<tablestamp.size();i++){
			String tableName = tablestamp.get(i);
			String s = messageIDs.get(i);

			messages = messageTable.get(tableName);
			messageSQL.append(buff.toString()+"`"+tableName+"`"
					+" where `message_id` in(");
			if(messages != null){
				for(String tmpID : messages){
					messageSQL.append("'"+tmpID+"'");
					messageSQL.append(",");
				}

				if(messageSQL.charAt(messageSQL.length()-1) == ','){
					messageSQL.deleteCharAt(messageSQL.length()-1);
				}

				messageSQL.append(")");
				
				Cursor messageCursor = DBUtil.query(db, messageSQL.toString());
				// Clears the shared builder so the next table's query starts empty.
				messageSQL.delete(0, messageSQL.length());
				
				PiPiMessage message = null;
				if (messageCursor.moveToFirst()) {
					do{
						message = readMessageInfo(messageCursor);
						if(message != null && !TextUtils.isEmpty(message.getID())){
							messageTmpTable.put(message.getID(), message);
							isReadObject = isReadTable.get(message.getID());
							if(isReadObject != null){
								message.setmIsRead(isReadObject.booleanValue());
							}
						}
					} while (messageCursor.moveToNext());
				}
				
				// Messages are appended in index order rather than cursor order, and an ID with no
				// row in its content table adds a null entry.
				for(String tmpID : messages){
					message = messageTmpTable.get(tmpID);
					messages2.add(message);
				}
				
				try {
					messageCursor.close();
				} catch (Exception ex) {
				}
			}
		}
		
		// Reversing turns the newest-first order into oldest first. When the page spans several
		// content tables, the result stays grouped by table.
		Collections.reverse(messages2);
		return messages2;
	}
	
	private void updateMessageStateToUnread(String tableName, String messageID, boolean isRevoked){
		int state = 0;
		if(isRevoked){
			state = 1;
		}
		
		String sql = "UPDATE `"+tableName+"` SET `"+MESSAGE_STATUS+"`="+state+" WHERE `"+MESSAGE_ID+"`=" + messageID;
		DBUtil.executeSQL(db, sql);
		
	}

	/**
	 * Holds the full serialized message for each new-class notification alongside a separate state
	 * column: 0 means undecided, 1 accepted, 2 declined.
	 */
	public void createNewClassMessageTable() {
		String sql = "CREATE TABLE IF NOT EXISTS `class_notification` ("
				+ "  `id` integer primary key autoincrement,"
				+ "  `message_id` VARCHAR(64) UNIQUE,"
				+ "  `message`  VARCHAR(65535) NOT NULL,"
				+ "  `state`   tinyint NOT NULL);";

		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Requires the message ID plus a class with both an ID and a title. The whole message is
	 * stored as Base64 JSON, and its decision state goes into the state column.
	 */
	public void insertNewClassNotification(PiPiMessage message){
		if (message == null || TextUtils.isEmpty(message.getID())) {
			return;
		}

		PiPiNewClassNotification classNotification = message.getmNewClassNotification();
		if (classNotification == null) {
			return;
		}

		PiPiClass newClass = classNotification.getmClassInfo();
		if(newClass == null){
			return;
		}

		String classID = newClass.getID();
		String title = newClass.getmTitle();
		if (TextUtils.isEmpty(classID) || TextUtils.isEmpty(title)) {
			return;
		}
		
		// TBD maps to 0, ACCEPTED to 1 and DECLINED to 2; readNewClassNotification maps the
		// numbers back.
		int state = 0;
		PiPiNewClassNotification.ClassNotificationState notificationState = classNotification.getmState();
		if(notificationState == PiPiNewClassNotification.ClassNotificationState.STATE_ACCEPTED){
			state = 1;
		}else if(notificationState == PiPiNewClassNotification.ClassNotificationState.STATE_DECLINED){
			state = 2;
		}else if(notificationState == PiPiNewClassNotification.ClassNotificationState.STATE_TBD){
			state = 0;
		}

		String sql = "INSERT INTO `class_notification`(`message_id`,`message`,`state`) VALUES ('"
				+ message.getID() + "','" + encodeString(message.toJsonString()) + "',"
				+ state + ")";

		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Same checks as the insert, but only the state column changes. The stored JSON keeps its
	 * original state, which is why reads take the state from the column.
	 */
	public void updateNewClassNotification(PiPiMessage message){
		if (message == null || TextUtils.isEmpty(message.getID())) {
			return;
		}

		PiPiNewClassNotification classNotification = message.getmNewClassNotification();
		if (classNotification == null) {
			return;
		}

		PiPiClass newClass = classNotification.getmClassInfo();
		if(newClass == null){
			return;
		}

		String classID = newClass.getID();
		String title = newClass.getmTitle();
		if (TextUtils.isEmpty(classID) || TextUtils.isEmpty(title)) {
			return;
		}
		
		int state = 0;
		PiPiNewClassNotification.ClassNotificationState notificationState = classNotification.getmState();
		if(notificationState == PiPiNewClassNotification.ClassNotificationState.STATE_ACCEPTED){
			state = 1;
		}else if(notificationState == PiPiNewClassNotification.ClassNotificationState.STATE_DECLINED){
			state = 2;
		}else if(notificationState == PiPiNewClassNotification.ClassNotificationState.STATE_TBD){
			state = 0;
		}

		String sql = "UPDATE `class_notification` SET `state`="
				+ state + " WHERE `message_id`='"
				+ message.getID() + "'";

		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Returns the notifications newest first by row id; rows whose JSON cannot be parsed into a
	 * message are left out.
	 */
	public ArrayList<PiPiMessage> queryNewClassNotification(){
		ArrayList<PiPiMessage> messages = new ArrayList<PiPiMessage>();

		String sql = "SELECT * FROM `class_notification` ORDER BY `id` desc";
		Cursor cursor = DBUtil.query(db, sql);

		if (cursor.moveToFirst()){
			PiPiMessage message = null;
			do{
				message = readNewClassNotification(cursor);
				if(message != null){
					messages.add(message);
				}
			}while(cursor.moveToNext());
		}

		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return messages;
	}

	/**
	 * Parses the stored JSON, then overwrites the notification's state from the state column. A
	 * failure inside the try is swallowed, leaving null when the parse itself failed.
	 */
	private PiPiMessage readNewClassNotification(Cursor cursor){
		int index = cursor.getColumnIndex("state");
		int state = cursor.getInt(index);

		index = cursor.getColumnIndex("message");
		String tmpString = cursor.getString(index);
		tmpString = decodeString(tmpString);

		JSONObject tmpObject = null;
		PiPiMessage message = null;
		try {
			tmpObject = new JSONObject(tmpString);
			message = PiPiMessage.Parse(tmpObject);
			PiPiNewClassNotification notification = message.getmNewClassNotification();
			if(state == 0){
				notification.setmState(PiPiNewClassNotification.ClassNotificationState.STATE_TBD);
			}else if(state == 1){
				notification.setmState(PiPiNewClassNotification.ClassNotificationState.STATE_ACCEPTED);
			}else if(state == 2){
				notification.setmState(PiPiNewClassNotification.ClassNotificationState.STATE_DECLINED);
			}
		} catch (Exception e) {
		}

		return message;
	}

	/**
	 * Checks membership across every owner and owner type, so a user who still belongs anywhere
	 * keeps their user row.
	 */
	private void deleteUserSafe(String userID){
		if(TextUtils.isEmpty(userID)){
			return;
		}

		String sql = "SELECT * FROM `"+ MEMBER_TABLE_NAME + "` WHERE `" +
				MEMBER_USER_ID + "`='" + userID + "'";

		Cursor cursor = DBUtil.query(db, sql);

		// the user row is only removed once no member entry references it
		if (!cursor.moveToFirst()){
			String deleteSql = "DELETE FROM `"+ USER_TABLE_NAME + "` WHERE `" +
					USER_ID + "`='" + userID + "'";

			DBUtil.executeSQL(db, deleteSql);
		}

		try {
			cursor.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Column names of the notice table; notices are keyed by notification_id and filtered by
	 * class_id.
	 */
	private static final String NOTIFICATION_TABLE_NAME = "notification";
	private static final String NOTIFICATION_AUTO_ID = "id";
	private static final String NOTIFICATION_ID = "notification_id";
	private static final String NOTIFICATION_TITLE = "title";
	private static final String NOTIFICATION_CONTENT = "content";
	private static final String NOTIFICATION_CLASS_ID = "class_id";
	private static final String NOTIFICATION_ISREAD = "is_read";
	private static final String NOTIFICATION_ISPOPUP = "is_popup";
	private static final String NOTIFICATION_CREATED_TIME = "create_time";

	/**
	 * notification_id is UNIQUE. is_read and is_popup hold 1 or 0, and create_time receives the
	 * notice's time as a bare number.
	 */
	public void createNotificationTable(){
		String sql = "CREATE TABLE IF NOT EXISTS `"
				+ NOTIFICATION_TABLE_NAME
				+ "` ("
				+ "  `"
				+ NOTIFICATION_AUTO_ID
				+ "`  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  `"
				+ NOTIFICATION_ID
				+ "`  VARCHAR(64) NOT NULL UNIQUE,"
				+ "  `"
				+ NOTIFICATION_TITLE
				+ "` VARCHAR(256) NOT NULL,"
				+ "  `"
				+ NOTIFICATION_CONTENT
				+ "` VARCHAR(2048) NOT NULL,"
				+ "  `"
				+ NOTIFICATION_CLASS_ID
				+ "`  VARCHAR(64),"
				+ "  `"
				+ NOTIFICATION_ISREAD
				+ "`  INTEGER,"
				+ "  `"
				+ NOTIFICATION_ISPOPUP
				+ "`  INTEGER,"
				+ "  `"
				+ NOTIFICATION_CREATED_TIME
				+ "`  datetime);";
		DBUtil.executeSQL(db, sql);
	}

	/**
	 * Stores the ID raw, title and content Base64-encoded, and both flags as 1 or 0. The class ID
	 * must be non-empty and the notice non-null.
	 */
	public void insertNotification(String classID, PiPiNotice notice){
		if(TextUtils.isEmpty(classID) || notice == null){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("INSERT INTO `"+NOTIFICATION_TABLE_NAME+"` (`"+NOTIFICATION_ID+"`, `"+NOTIFICATION_TITLE+"`" +
				", `"+NOTIFICATION_CONTENT+"`, `"+NOTIFICATION_CLASS_ID+"`, `"+NOTIFICATION_ISREAD+"`, `"+NOTIFICATION_ISPOPUP+"`," +
				"`"+NOTIFICATION_CREATED_TIME+"`)");
		buff.append(" VALUES ");
		buff.append("(");
		buff.append("'"+notice.getID()+"'");
		buff.append(",");
		buff.append("'"+encodeString(notice.getmTitle())+"'");
		buff.append(",");
		buff.append("'"+encodeString(notice.getmContent())+"'");
		buff.append(",");
		buff.append("'"+classID+"'");
		buff.append(",");
		int tmpInt = 0;
		if(notice.ismIsRead()){
			tmpInt = 1;
		}else{
			tmpInt = 0;
		}
		buff.append(tmpInt);
		buff.append(",");
		if(notice.ismIsPopup()){
			tmpInt = 1;
		}else{
			tmpInt = 0;
		}
		buff.append(tmpInt);
		buff.append(",");
		buff.append(notice.getmTime());
		buff.append(")");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Only ever sets is_read to 1, for the row matching both the class and the notice ID; nothing
	 * here sets it back to 0.
	 */
	public void updateNotifiationState(String classID, PiPiNotice notice){
		if(TextUtils.isEmpty(classID) || notice == null){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+NOTIFICATION_TABLE_NAME+"` SET `"+NOTIFICATION_ISREAD+"`=1" +
				" WHERE `"+NOTIFICATION_CLASS_ID+"`='"+classID+"' AND `"+NOTIFICATION_ID+"`='"+notice.getID()+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Only ever sets is_popup to 1, matching on class and notice ID.
	 */
	public void updateNotifiationPopState(String classID, PiPiNotice notice){
		if(TextUtils.isEmpty(classID) || notice == null){
			return;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("UPDATE `"+NOTIFICATION_TABLE_NAME+"` SET `"+NOTIFICATION_ISPOPUP+"`=1" +
				" WHERE `"+NOTIFICATION_CLASS_ID+"`='"+classID+"' AND `"+NOTIFICATION_ID+"`='"+notice.getID()+"'");
		
		DBUtil.executeSQL(db, buff.toString());
	}

	/**
	 * Returns the class's notices with the highest row id first; an empty class ID gives an empty
	 * list.
	 */
	public ArrayList<PiPiNotice> queryNotice(String classID){
		ArrayList<PiPiNotice> noticeArray = new ArrayList<PiPiNotice>();
		if(TextUtils.isEmpty(classID)){
			return noticeArray;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("SELECT * FROM `"+NOTIFICATION_TABLE_NAME+"` WHERE `"+NOTIFICATION_CLASS_ID+"`='"+classID
				+"' ORDER BY `"+NOTIFICATION_AUTO_ID+"` desc");
		
		Cursor cursor = DBUtil.query(db, buff.toString());

		if (cursor.moveToFirst()){
			System.out.println("cursor count = " + cursor.getCount());
			do{
				PiPiNotice notice = new PiPiNotice();

				int index = cursor.getColumnIndex(NOTIFICATION_ID);
				String tmpString = cursor.getString(index);
				notice.setID(tmpString);

				index = cursor.getColumnIndex(NOTIFICATION_TITLE);
				tmpString = cursor.getString(index);
				tmpString = decodeString(tmpString);
				notice.setmTitle(tmpString);

				index = cursor.getColumnIndex(NOTIFICATION_CONTENT);
				tmpString = cursor.getString(index);
				tmpString = decodeString(tmpString);
				notice.setmContent(tmpString);

				index = cursor.getColumnIndex(NOTIFICATION_ISREAD);
				boolean isRead;
				if(cursor.getInt(index) == 1)
				{
					isRead = true;
				}else
				{
					isRead = false;
				}
				notice.setmIsRead(isRead);

				index = cursor.getColumnIndex(NOTIFICATION_ISPOPUP);
				notice.setmIsPopup(cursor.getInt(index) == 1? true : false);

				index = cursor.getColumnIndex(NOTIFICATION_CREATED_TIME);
				long tmpLong = cursor.getLong(index);
				notice.setmTime(tmpLong);

				noticeArray.add(notice);
			}while(cursor.moveToNext());
		}
		
		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return noticeArray;
	}

	/**
	 * Reads every notice of the class in the same order as queryNotice and returns the first,
	 * which is the newest inserted, or null when there are none.
	 */
	public PiPiNotice queryFirstNotice(String classID){
		ArrayList<PiPiNotice> noticeArray = new ArrayList<PiPiNotice>();
		if(TextUtils.isEmpty(classID)){
			return null;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("SELECT * FROM `"+NOTIFICATION_TABLE_NAME+"` WHERE `"+NOTIFICATION_CLASS_ID+"`='"+classID
				+"' ORDER BY `"+NOTIFICATION_AUTO_ID+"` desc");
		
		Cursor cursor = DBUtil.query(db, buff.toString());

		if (cursor.moveToFirst()){
			System.out.println("cursor count = " + cursor.getCount());
			do{
				PiPiNotice notice = new PiPiNotice();

				int index = cursor.getColumnIndex(NOTIFICATION_ID);
				String tmpString = cursor.getString(index);
				notice.setID(tmpString);

				index = cursor.getColumnIndex(NOTIFICATION_TITLE);
				tmpString = cursor.getString(index);
				tmpString = decodeString(tmpString);
				notice.setmTitle(tmpString);

				index = cursor.getColumnIndex(NOTIFICATION_CONTENT);
				tmpString = cursor.getString(index);
				tmpString = decodeString(tmpString);
				notice.setmContent(tmpString);

				index = cursor.getColumnIndex(NOTIFICATION_ISREAD);
				boolean isRead;
				if(cursor.getInt(index) == 1)
				{
					isRead = true;
				}else
				{
					isRead = false;
				}
				notice.setmIsRead(isRead);

				index = cursor.getColumnIndex(NOTIFICATION_ISPOPUP);
				notice.setmIsPopup(cursor.getInt(index) == 1? true : false);

				index = cursor.getColumnIndex(NOTIFICATION_CREATED_TIME);
				long tmpLong = cursor.getLong(index);
				notice.setmTime(tmpLong);

				noticeArray.add(notice);
			}while(cursor.moveToNext());
		}
		
		try {
			cursor.close();
		} catch (Exception ex) {
		}

		return noticeArray != null && noticeArray.size() > 0 ? noticeArray.get(0) : null;
	}

	/**
	 * Creates the session's index table first so the lookup runs against a table that exists, even
	 * for a session that has never stored a message.
	 */
	public boolean isMessageExisted(String sessionID, String messageID){
		if(TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(messageID)){
			return false;
		}
		
		createSessionMessageTable(sessionID);
		String sql = "Select * From `session_message"+sessionID+"` WHERE `message_id`='"+messageID+"'";
		boolean found = false;
		Cursor cursor = DBUtil.query(db, sql);
		found = cursor.moveToFirst();
		try {
			cursor.close();
		} catch (Exception ex) {
		}
		
		return found;
	}
	
	// text columns are stored Base64-encoded
	private String encodeString(String string){
		if(!TextUtils.isEmpty(string)){
			string = Base64.encode(string);
		}
		
		return string;
	}
	
	/**
	 * Null and empty strings are returned unchanged, which matches encodeString, so empty values
	 * round-trip as empty.
	 */
	private String decodeString(String string){
		if(!TextUtils.isEmpty(string)){
			string = Base64.decode(string);
		}
		
		return string;
	}
}
