/*
 * Wraps the app's HTTP calls so that each request checks connectivity first and reports back
 * through a single Callback. GET methods pass parameters through unchanged. The POST methods build
 * a {"system": device and session fields, "postdata": caller fields} envelope through the
 * addDefaultParams helpers. File uploads serialize that envelope into a "raw" entry next to the
 * File parts. Every completed request goes through handleResult, which parses the body and maps
 * the server's code field onto PiPiResult; on code -401 it broadcasts a logout intent once per run
 * of consecutive -401 replies. An optional static observer is told when each task is created and
 * when it finishes.
 */
package pipi.weightlimit.model.managers.base;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.AsyncHttpMethod;
import pipi.weightlimit.model.http.CallBack;
import pipi.weightlimit.model.http.IHttpTaskObserver;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.PiPiDeviceInfo;
import pipi.weightlimit.utils.SharedPreferencesUtil;

public class PiPiManager {

    private static final String TAG = "PiPiManager";
    public static final String BASE = "http://api.fitapp.example/";
    public static final String MQTT_BASE = "tcp://im.fitapp.example:11183";// mqtt域名
    /**
     * Used when there is no connectivity, when the transport fails without setting a message, and
     * when a reply with a non-zero code other than -401 has an empty msg.
     */
    public static final String DEFAULT_ERROR_MESSAGE = "网络不给力，请稍后再试";
    /**
     * Set on a failed PiPiResult when a successful transport returns a body that cannot be parsed
     * as JSON.
     */
    private static final String DEFAULT_DATA_ERROR_MESSAGE = "数据异常";

    /**
     * Shared by every PiPiManager instance and stays null until init is called; while it is null,
     * observeTask and observeTaskFinished do nothing.
     */
    private static IHttpTaskObserver httpTaskObserver;

    /**
     * Counts -401 replies since the last code 0 reply, across all instances because it is static.
     * handleResult broadcasts logout only while it is 0, so three -401 replies in a row yield one
     * broadcast, and the next success resets the count.
     */
    private static int mIndex = 0;

    /**
     * A later call replaces the observer for every instance, including tasks already running.
     */
    public static void init(IHttpTaskObserver observer) {
        httpTaskObserver = observer;
    }

    /**
     * When offline, this reports failure synchronously through callback with a null task and null
     * JSON, then returns false so the caller skips the request and returns a null task. callback
     * must be non-null, because it is called here without a check.
     */
    private boolean checkNetWorkAvailable(Callback callback) {
        boolean result = true;
        if (!AppUtil.isNetworkAvailable(AppContext.getInstance())) {
            PiPiResult ykResult = new PiPiResult();
            ykResult.fail();
            ykResult.setMessage(DEFAULT_ERROR_MESSAGE);
            callback.doCallback(null, null, ykResult);
            result = false;
        }

        return result;
    }

    /**
     * Sends parameters as given, without the system envelope the POST methods add. Returns null
     * when offline. observeTask runs after requestByGet returns, and observeTaskFinished runs only
     * after the caller's callback has run.
     */
    public PiPiHttpTask getURL(String url, HashMap<String, String> parameters, final Callback callback) {
        PiPiHttpTask task = null;
        if (checkNetWorkAvailable(callback)) {
            task = AsyncHttpMethod.requestByGet(url, parameters, new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykresult) {

                    // handleResult invokes the caller's callback before the observer is told that
                    // the task finished.
                    handleResult(task, bt, ykresult, callback);
                    observeTaskFinished(task);
                }
            });
            observeTask(task);
        }
        return task;
    }

    /**
     * Same flow as the other getURL, with extra request headers passed to requestByGet.
     */
    public PiPiHttpTask getURL(String url, HashMap<String, String> header, HashMap<String, String> parameters, final Callback callback) {
        PiPiHttpTask task = null;
        if (checkNetWorkAvailable(callback)) {
            task = AsyncHttpMethod.requestByGet(url, header, parameters, new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykResult) {

                    handleResult(task, bt, ykResult, callback);
                    observeTaskFinished(task);
                }
            });
            observeTask(task);
        }
        return task;
    }

    /**
     * Posts the addDefaultParams envelope as a string body; system carries the session saved in
     * shared preferences, if there is one.
     */
    public PiPiHttpTask postURL(String url, HashMap<String, Object> parameters, final Callback callback) {
        PiPiHttpTask task = null;
        if (checkNetWorkAvailable(callback)) {

            JSONObject object = addDefaultParams(parameters);
            // only the request data is logged; the system part carries the session
            Log.i("-----postURL object---", String.valueOf(object.opt("postdata")));

            task = AsyncHttpMethod.requestByPost(url, object.toString(), new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykResult) {
                    handleResult(task, bt, ykResult, callback);
                    observeTaskFinished(task);
                }
            });
            observeTask(task);
        }
        return task;
    }

    /**
     * Same as the postURL above, except the given session replaces any saved one inside system
     * before the body is serialized.
     */
    public PiPiHttpTask postURL(String url, String session, HashMap<String, Object> parameters, final Callback callback) {
        PiPiHttpTask task = null;
        if (checkNetWorkAvailable(callback)) {

            JSONObject object = addDefaultParams(parameters);
            // only the request data is logged; the system part carries the session
            Log.i("-----postURL object---", String.valueOf(object.opt("postdata")));

            // addDefaultParams always puts system, so this lookup finds it; a null session removes
            // the session key, since JSONObject.put with a null value deletes the mapping.
            try {
                JSONObject system = object.getJSONObject("system");
                system.put("session", session);
            } catch (Exception e) {

            }
            task = AsyncHttpMethod.requestByPost(url, object.toString(), new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykResult) {
                    handleResult(task, bt, ykResult, callback);
                    observeTaskFinished(task);
                }
            });
            observeTask(task);
        }

        return task;
    }

    /**
     * Sends the same envelope as postURL, but every postdata value is a JSONArray placed as-is.
     */
    public PiPiHttpTask postURL4JsonArray(String url, HashMap<String, JSONArray> parameters, final Callback callback) {
        PiPiHttpTask task = null;
        if (checkNetWorkAvailable(callback)) {
            JSONObject object = addDefaultParams4JsonArray(parameters);
            task = AsyncHttpMethod.requestByPost(url, object.toString(), new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykResult) {
                    handleResult(task, bt, ykResult, callback);
                    observeTaskFinished(task);
                }
            });
            observeTask(task);
        }
        return task;


    }


    /**
     * Hands parameters to requestPostFile unchanged, without the raw envelope that postFiles
     * builds.
     */
    public PiPiHttpTask postFile(String url, HashMap<String, Object> parameters, String filePath, final Callback callback) {
        PiPiHttpTask task = null;
        if (checkNetWorkAvailable(callback)) {
            task = AsyncHttpMethod.requestPostFile(url, parameters, null, new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykResult) {
                    handleResult(task, bt, ykResult, callback);
                    observeTaskFinished(task);
                }
            });
            observeTask(task);
        }
        return task;
    }

    /**
     * The envelope travels as the raw entry, and each readable file path becomes a File entry
     * under its own key.
     */
    public PiPiHttpTask postFiles(String url, HashMap<String, Object> parameters, HashMap<String, String> files, final Callback callback) {
        PiPiHttpTask task = null;

        if (checkNetWorkAvailable(callback)) {
            if (null == parameters) {
                parameters = new HashMap<>();
            }
            // Replaces the caller's map with a new one that holds only raw. The caller's keys
            // therefore reach the server only inside the serialized postdata, and the loop below
            // does not touch the caller's map.
            parameters = addDefaultParamsForFiles(parameters);
            if (null != files) {
                // Paths that do not exist are skipped without notice, and a file key named raw
                // would replace the envelope, so file keys must differ from it. Example:
                // {"avatar": "a.jpg"} adds a File under avatar only if a.jpg exists.
                for (Iterator<Map.Entry<String, String>> iter = files.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, String> entry = iter.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();
                    try {
                        File f = new File((String) val);
                        if (f.exists()) {
                            parameters.put((String) key, f);
                        }
                    } catch (Exception e) {

                    }

                }
            }
            System.out.println("post file manager = " + parameters.keySet().toString());

            task = AsyncHttpMethod.requestPostFile(url, parameters, null, new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykResult) {
                    handleResult(task, bt, ykResult, callback);
                    observeTaskFinished(task);
                }

            });
            observeTask(task);
        }
        return task;
    }

    /**
     * Prepares parameters exactly as postFiles does; only the transport call differs, going
     * through requestPostAudio.
     */
    public PiPiHttpTask postAudio(String url, HashMap<String, Object> parameters, HashMap<String, String> files, final Callback callback) {
        PiPiHttpTask task = null;

        if (checkNetWorkAvailable(callback)) {
            if (null == parameters) {
                parameters = new HashMap<>();
            }
            parameters = addDefaultParamsForFiles(parameters);
            if (null != files) {
                for (Iterator<Map.Entry<String, String>> iter = files.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, String> entry = iter.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();
                    try {
                        File f = new File((String) val);
                        if (f.exists()) {
                            parameters.put((String) key, f);
                        }
                    } catch (Exception e) {

                    }

                }
            }
            System.out.println("post file manager = " + parameters.keySet().toString());

            task = AsyncHttpMethod.requestPostAudio(url, parameters, null, new CallBack() {
                @Override
                public void success(PiPiHttpTask task, byte[] bt, HashMap<String, String> head_map, PiPiResult ykResult) {
                    handleResult(task, bt, ykResult, callback);
                    observeTaskFinished(task);
                }

            });
            observeTask(task);
        }
        return task;
    }

    /**
     * Turns the transport outcome and the server reply into one PiPiResult for the caller. On
     * transport failure the JSON stays null and only a default message is filled in. On transport
     * success the body is decoded as UTF-8 JSON, and its code field decides success or failure.
     */
    private void handleResult(PiPiHttpTask task, byte[] bt, PiPiResult ykResult, Callback callback) {
        JSONObject jsonObject = null;
        if (ykResult.isSucceeded()) {
            try {
                String tmpString = new String(bt, "utf-8");
                Log.i("res", tmpString);
                // A body that is not JSON leaves jsonObject null, marks the result failed with the
                // data error message, and skips the code checks below.
                jsonObject = new JSONObject(tmpString);
            } catch (Exception e) {
                e.printStackTrace();
                ykResult.fail();
                ykResult.setMessage(DEFAULT_DATA_ERROR_MESSAGE);
            }

            int code = -1;
            if (null != jsonObject) {
                try {
                    // optInt yields 0 when code is missing or not numeric, so such a reply takes
                    // the success branch.
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    ykResult.fail();
                    ykResult.setMessage(DEFAULT_DATA_ERROR_MESSAGE);
                }

                if (code == 0) {
                    ykResult.succeed();
                    // Any success ends a -401 run, so the next -401 broadcasts again.
                    mIndex = 0;
                } else if (code == -401) {//未登录
                    ykResult.fail();

                    // The server's msg is used as it is, even when empty; unlike the branch below,
                    // there is no fallback message here.
                    String failTmp = jsonObject.optString("msg");
                    ykResult.setMessage(failTmp);

                    // Only the first -401 of a run sends the out_logout broadcast, carrying the
                    // server message as extra "message".
                    if (mIndex == 0) {
                        Intent intent = new Intent();
                        intent.setAction("out_logout");
                        intent.putExtra("message", failTmp);
                        AppContext.getInstance().sendBroadcast(intent);
                    }

                    mIndex++;
                } else {
                    // Any other code, for example 1 with msg "bad input", fails with that msg. A
                    // missing msg reads as empty and falls back to DEFAULT_ERROR_MESSAGE.
                    String failTmp = DEFAULT_DATA_ERROR_MESSAGE;
                    try {
                        failTmp = jsonObject.optString("msg");
                    } catch (Exception e) {

                    }
                    ykResult.fail();
                    ykResult.setMessage(failTmp);

                    if (TextUtils.isEmpty((String) ykResult.getMessage())) {
                        ykResult.setMessage(DEFAULT_ERROR_MESSAGE);
                    }
                }
            }
        } else {
            // A message already set by the transport layer is kept; only an empty one is replaced.
            if (TextUtils.isEmpty((String) ykResult.getMessage())) {
                ykResult.setMessage(DEFAULT_ERROR_MESSAGE);
            }
        }

        // 请求结果回调
        if (null != callback) {
            System.out.println("result.getCode() manager callback" + callback);
            // The parsed reply is passed even when ykResult failed, so callers can read fields of
            // an error reply. jsonObject is null only when the transport failed or the body was
            // not JSON.
            callback.doCallback(task, jsonObject, ykResult);
        }
    }

    /**
     * Builds {"system": {...}, "postdata": {...}}. With null params, postdata is left out
     * entirely, and entries with a null key or value are dropped.
     */
    private JSONObject addDefaultParams(HashMap<String, Object> params) {
        JSONObject object = new JSONObject();// 基础数据
        JSONObject systemObject = new JSONObject();// 公共数据
        addDefaultParamsDefault(systemObject);

        try {
            object.put("system", systemObject);
        } catch (JSONException e1) {
        }

        if (null != params) {
            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            JSONObject postObject = new JSONObject();//自定义数据
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                if ((null != key) && (null != value)) {
                    // Elements are read as String; a non-String element throws inside the try, and
                    // the whole key is dropped.
                    if (value instanceof ArrayList) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            ArrayList<String> tmpArrayList = (ArrayList<String>) value;
                            for (String tmpString : tmpArrayList) {
                                jsonArray.put(tmpString);
                            }
                            postObject.put((String) key, jsonArray);
                        } catch (Exception e) {

                        }
                    } else if (value instanceof JSONArray) {
                        try {
                            postObject.put((String) key, value);
                        } catch (Exception e) {

                        }
                    } else if (value instanceof Integer) {
                        try {
                            postObject.put((String) key, ((Integer) value).intValue());
                        } catch (Exception e) {

                        }
                    } else if (value instanceof Boolean) {
                        try {
                            postObject.put((String) key, ((Boolean) value).booleanValue());
                        } catch (Exception e) {

                        }
                    } else if (value instanceof Long) {
                        try {
                            postObject.put((String) key, value);
                        } catch (Exception e) {

                        }
                    } else if (value instanceof Float) {
                        try {
                            // put widens the float to double, so 0.1f is sent as
                            // 0.10000000149011612; NaN or infinite values throw, and the key is
                            // skipped.
                            postObject.put((String) key, ((Float) value).floatValue());
                        } catch (Exception e) {

                        }
                    } else if (value instanceof JSONObject) {
                        try {
                            // Re-parsed from its text, so postdata holds its own copy, and later
                            // changes to the caller's object do not appear in the request.
                            postObject.put((String) key, new JSONObject(value.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Strings and any other types go in as-is and are serialized by
                            // JSONObject.
                            postObject.put((String) key, value);
                        } catch (JSONException e) {

                        }
                    }
                }
            }

            try {
                object.put("postdata", postObject);
            } catch (JSONException e1) {
            }
        }

        return object;
    }

    /**
     * Fills systemObject in place and returns that same object, so callers may use either the
     * argument or the result. Each field has its own try, so one failed put does not stop the
     * rest.
     */
    private JSONObject addDefaultParamsDefault(JSONObject systemObject) {
        // The session saved under USER_SESSION is sent only when non-empty; otherwise system has
        // no session key.
        String session = SharedPreferencesUtil.getSharedPreferences(AppContext.getInstance()).getString("USER_SESSION", "");
        if (!TextUtils.isEmpty(session)) {
            try {
                systemObject.put("session", session);
            } catch (JSONException e) {
            }
        }

        try {
            systemObject.put("app_version", PiPiDeviceInfo.getAppVersion());
        } catch (JSONException e) {
        }

        try {
            systemObject.put("os", "Android");
        } catch (JSONException e) {
        }

        try {
            systemObject.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e1) {
        }

        try {
            systemObject.put("device_model", Build.MODEL);
        } catch (JSONException e) {
        }

        try {
            systemObject.put("clientid", PiPiDeviceInfo.getClientID());
        } catch (JSONException e) {
        }

        try {
            systemObject.put("user-agent", PiPiDeviceInfo.getUserAgent());
        } catch (JSONException e) {
        }

        try {
            systemObject.put("screenwidth", PiPiDeviceInfo.getScreenWidth());
        } catch (JSONException e) {
        }

        try {
            systemObject.put("api_version", "v6");
        } catch (JSONException e) {
        }

        try {
            systemObject.put("screenheight", PiPiDeviceInfo.getScreenHeight());
        } catch (JSONException e) {
        }

        try {
            systemObject.put("channel", AppUtil.getAppChannel(AppContext.getInstance()));
        } catch (JSONException e) {
        }
        return systemObject;
    }

    private String encodeStr(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * Builds the same envelope as addDefaultParams; the values are already JSONArrays, so no type
     * conversion is needed.
     */
    private JSONObject addDefaultParams4JsonArray(HashMap<String, JSONArray> parameters) {
        JSONObject object = new JSONObject();// 基础数据
        JSONObject systemObject = new JSONObject();// 公共数据

        addDefaultParamsDefault(systemObject);

        try {
            object.put("system", systemObject);
        } catch (JSONException e1) {
        }

        if (null != parameters) {
            Iterator<Map.Entry<String, JSONArray>> iter = parameters.entrySet().iterator();
            JSONObject postObject = new JSONObject();// 自定义数据
            while (iter.hasNext()) {
                Map.Entry<String, JSONArray> entry = iter.next();
                String key = entry.getKey();
                JSONArray value = entry.getValue();
                if ((null != key) && (null != value)) {
                    try {
                        postObject.put(key, value);
                    } catch (JSONException e) {

                    }
                }
            }

            try {
                object.put("postdata", postObject);
            } catch (JSONException e1) {
            }
        }

        return object;
    }

    /**
     * Returns a new map whose only entry, raw, holds the serialized envelope, for example raw ->
     * {"system":{...},"postdata":{"weight":60}}. With null params the map is empty. Values go into
     * postdata without the type conversion that addDefaultParams applies.
     */
    private HashMap<String, Object> addDefaultParamsForFiles(HashMap<String, Object> params) {
        HashMap<String, Object> raw = new HashMap<>();

        HashMap<String, Object> content = new HashMap<>();
        JSONObject object = new JSONObject();// 基础数据
        JSONObject object2 = new JSONObject();
        JSONObject systemObject = addDefaultParamsDefault(new JSONObject());// 公共数据

        content.put("system", systemObject.toString());

        try {
            object2.put("system", systemObject);
        } catch (Exception e) {

        }

        if (null != params) {
            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            JSONObject postObject = new JSONObject();// 自定义数据
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                if ((null != key) && (null != value)) {
                    try {
                        postObject.put((String) key, value);
                    } catch (JSONException e) {

                    }
                }
            }

            content.put("postdata", postObject.toString());

            try {
                object2.put("postdata", postObject);
            } catch (Exception e) {

            }

            System.out.println("postdata = " + postObject.toString());

            try {
                object.put("", object2);
            } catch (Exception e) {

            }

            // Only this string leaves the method; postFiles and postAudio send it as the raw entry
            // of their parameter map.
            raw.put("raw", object2.toString());
        }

        return raw;
    }

    /**
     * Being protected, it can be overridden by subclasses to change the host that URLs are built
     * on; here it returns BASE.
     */
    protected String getBase() {
        return BASE;
    }

    /**
     * Debug dump to standard output; a null obj prints a marker line instead of throwing.
     */
    public void printRequestResult(String tag, JSONObject obj, PiPiResult result) {
        System.out.println("=============" + tag + "============start==============");
        System.out.println("YKResult  " + result);
        if (null == obj) {
            System.out.println("JSONObject ==null");
        } else {
            System.out.println(obj.toString());
        }
        System.out.println("============end==============");
    }

    /**
     * Does nothing for a null task or when init was never called.
     */
    private void observeTask(PiPiHttpTask task) {
        if (task != null && httpTaskObserver != null) {
            httpTaskObserver.taskCreated(task);
        }
    }

    /**
     * Called inside each success callback after handleResult, so it fires only once the caller's
     * callback has returned.
     */
    private void observeTaskFinished(PiPiHttpTask task) {
        if (task != null && httpTaskObserver != null) {
            httpTaskObserver.taskFinished(task);
        }
    }
}
