/*
 * Asks the server to create a group from a list of users and returns the group the server
 * describes. Members are serialized into a JSON array under the users parameter and posted through
 * the inherited postURL. The response's data object is then parsed into a PiPIGroup for the
 * caller's callback.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiCreateGroupManager extends PiPiManager {

    private static final String PATH_CREATE_GROUP = "http://api.weightapp.example/group/create";

    private static PiPiCreateGroupManager instance = null;
    private static Object lock = new Object();

    public static PiPiCreateGroupManager getInstance(){
        synchronized (lock){
            if(instance == null){
                instance = new PiPiCreateGroupManager();
            }
        }
        return instance;
    }

    public PiPiHttpTask requestCreateGroup(ArrayList<PiPiUser> members, final PiPiCreateGroupCallback callback){
        HashMap<String,Object> params = new HashMap<String, Object>();

        // A null list leaves out the users key entirely, while an empty list sends an empty array.
        // Each member's toJSONObject is appended in list order.
        if(members != null){
            JSONArray dictionaryJson = null;
            dictionaryJson = new JSONArray();
            for(int i=0; i<members.size(); i++){
                dictionaryJson.put(members.get(i).toJSONObject());
            }
            params.put("users", dictionaryJson);
        }

        String url = PATH_CREATE_GROUP;
        return super.postURL(url, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject rootJson, PiPiResult result) {
                // The group stays null unless the request succeeded and the body has a data
                // object. The created group is not added to PiPiGroupDataManager's cache here.
                PiPIGroup group = null;
                if(result.isSucceeded() && rootJson != null){
                    JSONObject dataJson = rootJson.optJSONObject("data");
                    if(dataJson != null){
                        group = PiPIGroup.parse(dataJson);
                    }
                }
                if(callback != null){
                    callback.callback(result, group);
                }
            }
        });
    }

    public interface PiPiCreateGroupCallback{
        void callback(PiPiResult status, PiPIGroup group);
    }
}
