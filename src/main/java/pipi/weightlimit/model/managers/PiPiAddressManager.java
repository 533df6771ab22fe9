/*
 * Sends the current user's address-book requests (list, add, modify and remove), each as a
 * parameter map posted through the inherited postURL with a Callback that parses the reply. List
 * and add take the user id from PiPiCurrentUserManager. Every Callback here forwards to the caller
 * only when the result succeeded. Modify and remove also reject bad input before any request by
 * calling back at once with a failed result and returning a null task.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiAddress;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiAddressManager extends PiPiManager {

    private static final String PATH_ADDRESS_LIST = "https://api.app.example/user/address/list";
    private static final String PATH_ADD_ADDRESS_LIST = "https://api.app.example/user/address";
    private static final String PATH_MODIFY_ADDRESS = "";
    private static final String PATH_REMOVE_ADDRESS = "https://api.app.example/user/address/delete";

    private static PiPiAddressManager instance = null;
    private static Object lock = new Object();

    public static PiPiAddressManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiAddressManager();
            }
        }
        return instance;
    }

    public interface PiPiAddAddressCallback {
        public void callback(PiPiHttpTask task, PiPiAddress address, PiPiResult result);
    }

    /**
     * Posts a "user" object holding the current user's id and an "address" object filled in here,
     * then returns the parsed "address" from the reply.
     */
    public PiPiHttpTask requestAddAddress(PiPiAddress address, final PiPiAddAddressCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject userObj = new JSONObject();
        JSONObject addressObj = new JSONObject();
        try {
            // If reading the current user's id throws, the exception is swallowed and userObj is
            // still sent, empty.
            userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
        } catch (Exception e) {
        }
        params.put("user", userObj);
        try {
            addressObj.put("province", "1|北京省");
        } catch (Exception e) {
        }
        try {
            addressObj.put("city", "2|北京市");
        } catch (Exception e) {
        }
        try {
            addressObj.put("area", "3|朝阳区");
        } catch (Exception e) {
        }
        try {
            addressObj.put("cycode", "123456");
        } catch (Exception e) {
        }
        try {
            addressObj.put("post_code", "100010");
        } catch (Exception e) {
        }
        try {
            addressObj.put("address_detail", "示例路1号");
        } catch (Exception e) {
        }
        try {
            addressObj.put("is_active", false);
        } catch (Exception e) {
        }
        try {
            addressObj.put("mobile", "13800000000");
        } catch (Exception e) {
        }
        try {
            addressObj.put("real_name", "李明");
        } catch (Exception e) {
        }
        params.put("address", addressObj);

        return super.postURL(PATH_ADD_ADDRESS_LIST, params, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject respData,
                                   PiPiResult result) {
                PiPiAddress address;
                // On failure nothing is called back. On success, if parsing the reply throws, the
                // callback still runs with a null address.
                if (result.isSucceeded()) {
                    address = null;
                    try {
                        JSONObject tmpObject = respData.optJSONObject("address");
                        address = PiPiAddress.parse(tmpObject);
                    } catch (Exception e) {
                        address = null;
                    }
                    if (callback != null) {
                        callback.callback(task, address, result);
                    }
                }
            }
        });
    }

    public interface PiPiRemoveAddressCallback {
        public void callback(PiPiHttpTask task, PiPiResult result);
    }

    public interface PiPiModifyAddressCallback {
        public void callback(PiPiHttpTask task, PiPiAddress address, PiPiResult result);
    }

    /**
     * A null address fails at once: the callback gets a null task, a null address and a failed
     * result, and the method returns null. Otherwise the address's own JSON is sent under
     * "address".
     */
    public PiPiHttpTask requestModifyAddress(PiPiAddress address, final PiPiModifyAddressCallback callback) {
        PiPiHttpTask task = null;
        if (address == null) {
            PiPiResult result = new PiPiResult();
            result.fail();
            if (callback != null) {
                callback.callback(null, null, result);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("address", address.toJSONObject());
            task = super.postURL(PATH_MODIFY_ADDRESS, params, new Callback() {

                @Override
                public void doCallback(PiPiHttpTask task, JSONObject respData,
                                       PiPiResult result) {
                    PiPiAddress address;
                    if (result.isSucceeded()) {
                        address = null;
                        try {
                            JSONObject tmpObject = respData.optJSONObject("address");
                            address = PiPiAddress.parse(tmpObject);
                        } catch (Exception e) {
                            address = null;
                        }
                        if (callback != null) {
                            callback.callback(task, address, result);
                        }
                    }
                }
            });
        }
        return task;
    }

    /**
     * A null or empty id fails the same way, with no request sent. Otherwise the id is wrapped as
     * {"id": addressID} under "address".
     */
    public PiPiHttpTask requestRemoveAddress(String addressID, final PiPiRemoveAddressCallback callback) {
        PiPiHttpTask task = null;
        if (TextUtils.isEmpty(addressID)) {
            PiPiResult result = new PiPiResult();
            result.fail();
            if (callback != null) {
                callback.callback(null, result);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            JSONObject addressObj = new JSONObject();
            try {
                addressObj.put("id", addressID);
            } catch (Exception e) {
            }
            params.put("address", addressObj);

            task = super.postURL(PATH_REMOVE_ADDRESS, params, new Callback() {

                @Override
                public void doCallback(PiPiHttpTask task, JSONObject respData,
                                       PiPiResult result) {
                    // The reply body is not read; only a successful result is passed on.
                    if (result.isSucceeded()) {
                        if (callback != null) {
                            callback.callback(task, result);
                        }
                    }
                }
            });
        }
        return task;
    }

    public interface PiPiAddressListCallback {
        public void callback(PiPiHttpTask task, ArrayList<PiPiAddress> address, PiPiResult result);
    }

    /**
     * Asks for the signed-in user's addresses, sending the user id the same way as
     * requestAddAddress.
     */
    public PiPiHttpTask requestAddressList(final PiPiAddressListCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject userObj = new JSONObject();
        try {
            userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
        } catch (Exception e) {
        }
        params.put("user", userObj);

        return super.postURL(PATH_ADDRESS_LIST, params, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject respData,
                                   PiPiResult result) {
                ArrayList<PiPiAddress> addressList;
                if (result.isSucceeded()) {
                    addressList = new ArrayList<PiPiAddress>();
                    try {
                        // getJSONObject throws when "data" is missing, and a missing "address"
                        // array throws at length(). Either way the catch keeps whatever was parsed
                        // so far, so the callback may get an empty or partial list, but never a
                        // null one.
                        JSONObject tmpObject = respData.getJSONObject("data");
                        JSONArray tmpArray = tmpObject.optJSONArray("address");
                        for (int i = 0; i < tmpArray.length(); i++) {
                            tmpObject = tmpArray.getJSONObject(i);
                            PiPiAddress address = PiPiAddress.parse(tmpObject);
                            addressList.add(address);
                        }
                    } catch (Exception ex) {
                    }
                    if (callback != null) {
                        callback.callback(task, addressList, result);
                    }
                }
            }
        });
    }
}
