/*
 * Loads the user's contacts and the coach list from the server, sends friend requests, and
 * searches the cached coaches by keyword. Coach responses are stored in mCoachList, and each coach
 * is flagged by whether its id is in mContactsTable. Only setMyContacts fills that table;
 * requestContacts does not. So the flags reflect only the contacts passed to setMyContacts before
 * the coach response is handled. searchUsers works only on the list kept from the last successful
 * coach request.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiContactsManager extends PiPiManager {

    private static PiPiContactsManager instance = null;
    private static Object lock = new Object();

    private static final String PATH_MY_CONTACT = "http://api.app.example/contact/list";

    private static final String PATH_ADD_FRIEND = "http://api.app.example/contact/add";

    private static final String PATH_COACH_LIST = "http://api.app.example/coach/list";

    /**
     * The last successfully fetched coach list; null until the first coach request succeeds, and
     * kept unchanged when a later one fails.
     */
    private ArrayList<PiPiUser> mCoachList;

    /**
     * Contacts keyed by user id, used only for the membership test in isMyfriend; entries are
     * added or overwritten, never removed.
     */
    private HashMap<String, Object> mContactsTable = new HashMap<String, Object>();

    public static PiPiContactsManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiContactsManager();
            }
        }
        return instance;
    }

    // 请求联系人列表
    public PiPiHttpTask requestContacts(final PiPiCoachListCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Without a logged-in user the request is posted with no user id.
        if (PiPiCurrentUserManager.getInstance().isLogin()) {
            params.put("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
        }

        return super.postURL(PATH_MY_CONTACT, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject responseObject, PiPiResult result) {
                ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();

                if (result.isSucceeded()) {
                    if (responseObject != null) {
                        JSONObject tmpObj = responseObject.optJSONObject("data");
                        if (tmpObj != null) {
                            JSONArray tmpArray = tmpObj.optJSONArray("user");
                            if (tmpArray != null) {
                                for (int i = 0; i < tmpArray.length(); i++) {
                                    // optJSONArray and optJSONObject return null instead of
                                    // throwing, so a missing "data" or "user" field yields an
                                    // empty list.
                                    users.add(PiPiUser.parse(tmpArray.optJSONObject(i)));
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.callback(result, users);
                }
            }
        });
    }

    // 请求教练列表
    public PiPiHttpTask requestCoachList(final PiPiCoachListCallback callback) {
        // No parameters are posted for the coach list.
        return super.postURL(PATH_COACH_LIST, null, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject responseObject, PiPiResult result) {
                ArrayList<PiPiUser> users = new ArrayList<PiPiUser>();
                if (result.isSucceeded()) {
                    if (responseObject != null) {
                        JSONObject tmpObj = responseObject.optJSONObject("data");
                        if (tmpObj != null) {
                            JSONArray tmpArray = tmpObj.optJSONArray("user");
                            if (tmpArray != null) {
                                for (int i = 0; i < tmpArray.length(); i++) {
                                    users.add(PiPiUser.parse(tmpArray.optJSONObject(i)));
                                }
                            }
                        }
                    }
                    mCoachList = users;
                    // finalCoachList sets each coach's flag in place and returns the same list. On
                    // a failed request this block is skipped, so the callback below receives the
                    // previous list, or null if none was ever fetched.
                    mCoachList = finalCoachList(users);
                }
                if (callback != null) {
                    callback.callback(result, mCoachList);
                }
            }
        });
    }

    // 加好友
    public PiPiHttpTask requestAddFriend(String targetID, final PiPiAddFriendCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each id is added only when present; with neither, an empty map is posted.
        if (PiPiCurrentUserManager.getInstance().isLogin()) {
            params.put("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
        }
        if (!TextUtils.isEmpty(targetID)) {
            params.put("target_user_id", targetID);
        }

        return super.postURL(PATH_ADD_FRIEND, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject responseObject, PiPiResult result) {
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    /**
     * Matches with PiPiUser.contains against the cached coaches only, not the contacts. An empty
     * or null keyword, or no cached list, gives an empty list. Each call returns a new list that
     * holds the same user objects as the cache.
     */
    public ArrayList<PiPiUser> searchUsers(String keyWord) {
        ArrayList<PiPiUser> tmpUsers;
        if (TextUtils.isEmpty(keyWord)) {
            tmpUsers = new ArrayList<PiPiUser>();
        } else {
            if (keyWord.length() <= 0) {
                tmpUsers = new ArrayList<PiPiUser>();
            } else {
                tmpUsers = new ArrayList<PiPiUser>();
                for (int i = 0; mCoachList != null && i < mCoachList.size(); i++) {
                    PiPiUser user = mCoachList.get(i);
                    if (user.contains(keyWord)) {
                        tmpUsers.add(user);
                    }
                }
            }
        }
        return tmpUsers;
    }

    // stores the given contacts keyed by their id
    public void setMyContacts(ArrayList<PiPiUser> contacts) {
        // A later contact with the same id replaces the earlier one; the table is not cleared
        // first, so contacts from earlier calls remain.
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                mContactsTable.put(contacts.get(i).getID(), contacts.get(i));
            }
        }
    }

    /**
     * Membership is by id only; a null user counts as not a friend.
     */
    private boolean isMyfriend(PiPiUser user) {
        if (user == null) {
            return false;
        }
        return mContactsTable.containsKey(user.getID());
    }

    /**
     * For example, with contacts keyed {"a"} and coaches a and b, coach a is flagged true and
     * coach b false.
     */
    private ArrayList<PiPiUser> finalCoachList(ArrayList<PiPiUser> users) {
        for (int i = 0; i < users.size(); i++) {
            if (isMyfriend(users.get(i))) {
                users.get(i).setmFlag(true);
            } else {
                users.get(i).setmFlag(false);
            }
        }
        return users;
    }

    /**
     * Used for both the contact list and the coach list; for the coach list, users can be null
     * when no coach request has yet succeeded.
     */
    public interface PiPiCoachListCallback {
        void callback(PiPiResult result, ArrayList<PiPiUser> users);
    }

    public interface PiPiAddFriendCallback {
        void callback(PiPiResult result);
    }
}
