/*
 * Keeps an in-memory table of groups keyed by group id, seeded from the local database when the
 * shared instance is first created, and sends group requests to paths under getBase(). Detail and
 * membership responses are parsed and merged into the table through addGroup, so a group that is
 * already cached keeps its object and is updated in place. Title changes and full-group changes
 * are handed to PiPiMessageManager as queued tasks rather than written into the table directly.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiGroupDataManager extends PiPiManager {

    private static final String PATH_GROUPINFO = "group/detail";
    private static final String PATH_UPDATE = "group/update";
    private static final String PATH_ADD = "group/add";
    private static final String PATH_DELETE = "group/delete";

    private static PiPiGroupDataManager instance = null;
    private static Object lock = new Object();

    /**
     * Maps each group id to the single cached PiPIGroup instance for that id. Entries with an
     * empty id are never stored.
     */
    private HashMap<String, PiPIGroup> mTable = new  HashMap<String, PiPIGroup>();

    /**
     * Construction reads every group from PiPiDatabaseManager, so the first getInstance call
     * touches the database. Null groups and groups with an empty id are skipped, and a later group
     * with the same id replaces an earlier one.
     */
    private PiPiGroupDataManager(){
        ArrayList<PiPIGroup> groups = PiPiDatabaseManager.getInstance().getAllGroups();

        if(groups != null){
            for(PiPIGroup group : groups){
                if(group != null){
                    String gid = group.getID();
                    if(!TextUtils.isEmpty(gid)){
                        mTable.put(gid, group);
                    }
                }
            }
        }
    }

    public static PiPiGroupDataManager getInstance(){
        synchronized(lock){
            if(instance == null){
                instance = new PiPiGroupDataManager();
            }
        }

        return instance;
    }

    /**
     * Looks only at the cache and never hits the network; null or empty ids return null.
     */
    public PiPIGroup getGroupByID(String id){
        if(TextUtils.isEmpty(id)){
            return null;
        }else{
            return mTable.get(id);
        }
    }

    public PiPiHttpTask requestGroupInfo(String gid, final GroupInfoCallback callback){

        PiPiHttpTask task = null;

        // An empty id fails synchronously: the callback runs before this method returns, with a
        // null task and group, and the method returns null.
        if(TextUtils.isEmpty(gid)){
            if(callback != null){
                PiPiResult result = new PiPiResult();
                result.fail();
                callback.callback(null, null, result);
            }
        }else{
            String url = getBase() + PATH_GROUPINFO;
            HashMap<String,Object> parameters = new HashMap<String,Object>();
            JSONObject groupInfo = new JSONObject();
            try {
                groupInfo.put("id", gid);
            }catch (Exception e){}
            parameters.put("group", groupInfo);

            task = super.postURL(url, parameters, new Callback() {
                @Override
                public void doCallback(PiPiHttpTask task, JSONObject rootJson, PiPiResult result) {
                    PiPIGroup group = null;
                    if(result.isSucceeded() && rootJson != null){
                        JSONObject dataJson = null;
                        try {
                            // getJSONObject throws when data is absent or not an object. The catch
                            // leaves group null, but the callback is still reached with the
                            // successful result.
                            dataJson = rootJson.getJSONObject("data");
                            if(dataJson != null){
                                group = PiPIGroup.parse(dataJson);
                            }
                            // Because of the merge, the callback may receive the freshly parsed
                            // object while the cache keeps an older instance that was updated from
                            // it. addGroup's return value is not used.
                            PiPiGroupDataManager.this.addGroup(group);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(callback != null){
                        callback.callback(task, group, result);
                    }
                }
            });
        }

        return task;
    }

    /**
     * Sends group_id and title as plain parameters, with no empty-id check. On success the rename
     * is queued through PiPiMessageManager; the cached group is not changed here.
     */
    public PiPiHttpTask updateGroupName(final String gid, final String title, final UpdateGroupCallback callback){

        String url = getBase() + PATH_UPDATE;

        HashMap<String,Object> parameters = new HashMap<String,Object>();
        parameters.put("group_id", gid);
        parameters.put("title", title);

        return super.postURL(url, parameters, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject rootJson, PiPiResult result) {
                if(result.isSucceeded()){
                    PiPiMessageManager.getInstance().addUpdateGroupTitleTask(gid, title);
                }

                if(callback != null){
                    callback.callback(result);
                }
            }
        });
    }

    public PiPiHttpTask addOrRemoveMemeber(boolean add, String gid, ArrayList<PiPiUser> users, final GroupInfoCallback callback){

        PiPiHttpTask task = null;

        if(TextUtils.isEmpty(gid)){
            if(callback != null){
                PiPiResult result = new PiPiResult();
                result.fail();
                callback.callback(null, null, result);
            }
        }else{
            String url;
            // add picks group/add, otherwise group/delete. Both send the same members, user and
            // group_id parameters.
            if(add){
                url = getBase() + PATH_ADD;
            }else{
                url = getBase() + PATH_DELETE;
            }
            HashMap<String,Object> parameters = new HashMap<String,Object>();
            if(users != null){
                JSONArray dictionaryJson = null;
                dictionaryJson = new JSONArray();
                for(int i=0; i<users.size(); i++){
                    dictionaryJson.put(users.get(i).toJSONObject());
                }
                parameters.put("members", dictionaryJson);
            }

            // If there is no current user, getID throws and the exception is swallowed, so an
            // empty user object is sent.
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
            }catch (Exception e){}
            parameters.put("user", userInfo);
            parameters.put("group_id", gid);

            task = super.postURL(url, parameters, new Callback() {
                @Override
                public void doCallback(PiPiHttpTask task, JSONObject rootJson, PiPiResult result) {
                    PiPIGroup group = null;
                    if(result.isSucceeded() && rootJson != null){
                        try {
                            group = PiPIGroup.parse(rootJson.getJSONObject("data"));
                            PiPiGroupDataManager.this.addGroup(group);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(callback != null){
                        callback.callback(task, group, result);
                    }
                }
            });
        }

        return task;
    }

    /**
     * Returns the cached instance for the group's id. A new id stores and returns the given group,
     * while a known id merges the given group into the cached one via update and returns the
     * cached one. Null groups or empty ids return null without changing the table.
     */
    public PiPIGroup addGroup(PiPIGroup group){
        PiPIGroup retGroup = null;
        if(group != null){
            String gid = group.getID();
            if(!TextUtils.isEmpty(gid)){
                retGroup = mTable.get(gid);
                if(retGroup == null){
                    mTable.put(group.getID(), group);
                    retGroup = group;
                }else{
                    retGroup.update(group);
                }
            }
        }

        return retGroup;
    }

    /**
     * Queues the group with PiPiMessageManager only when it has an id; the local table is not
     * touched.
     */
    public void updateGroup(PiPIGroup obj){
        if(obj != null && !TextUtils.isEmpty(obj.getID())){
            PiPiMessageManager.getInstance().addUpdateGroupTask(obj);
        }
    }

    public interface GroupInfoCallback{
        void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result);
    }

    public interface UpdateGroupCallback{
        void callback(PiPiResult result);
    }

}
