/*
 * Wraps one shared AsyncHttpClient with a 20 second timeout to send GET, JSON POST and multipart
 * POST requests. Each public method rewrites the url through target, stores the library's request
 * handle in a PiPiHttpTask the caller can cancel, and routes the response to a CallBack through
 * handler. Success and failure both reach callBack.success; the PiPiResult flag tells them apart,
 * and response headers arrive flattened into a map.
 */
package pipi.weightlimit.model.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import pipi.weightlimit.model.base.PiPiResult;

/**
 * 异步 HTTP 请求 (GET, JSON POST, 文件上传)。
 * 系统属性 pipi.server 设置时, 每个请求都发往该服务器, 路径不变。
 */
public class AsyncHttpMethod {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // setTimeout takes milliseconds, so this is 20 seconds for every request made through this
        // class.
        client.setTimeout(20 * 1000);
    }

    /**
     * Keeps only the raw path and query of url and puts them after the pipi.server property value.
     * For example, server "S/" and a url with path "/api/list" and query "page=2" give
     * "S/api/list?page=2". If the property or the url is empty, url is returned unchanged.
     */
    public static String target(String url) {
        String server = System.getProperty("pipi.server");
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        // URI.create throws IllegalArgumentException for a malformed url, but only when the
        // property is set; otherwise the url is never parsed.
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        // Trailing slashes are stripped from the server, and a path without a leading slash gets
        // one, so exactly one slash joins them.
        return server.replaceAll("/+$", "") + (path.startsWith("/") ? path : "/" + path);
    }

    public static PiPiHttpTask requestByGet(String url, HashMap<String, String> params, CallBack callBack) {
        return requestByGet(url, null, params, callBack);
    }

    public static PiPiHttpTask requestByGet(String url, HashMap<String, String> headers, HashMap<String, String> params, CallBack callBack) {
        PiPiHttpTask task = new PiPiHttpTask();
        // Null params sends no query parameters; null headers become a null header array through
        // toHeaders.
        task.setHandle(client.get(null, target(url), toHeaders(headers), params == null ? null : new RequestParams(params), handler(task, callBack)));
        return task;
    }

    public static PiPiHttpTask requestByPost(String url, String json, CallBack callBack) {
        PiPiHttpTask task = new PiPiHttpTask();
        // The body is sent as UTF-8 text with content type application/json; this path adds no
        // custom headers.
        StringEntity entity = new StringEntity(json, "UTF-8");
        task.setHandle(client.post(null, target(url), entity, "application/json", handler(task, callBack)));
        return task;
    }

    public static PiPiHttpTask requestPostFile(String url, HashMap<String, Object> params, HashMap<String, String> headers, CallBack callBack) {
        return postMultipart(url, params, headers, null, callBack);
    }

    public static PiPiHttpTask requestPostAudio(String url, HashMap<String, Object> params, HashMap<String, String> headers, CallBack callBack) {
        return postMultipart(url, params, headers, "audio/amr", callBack);
    }

    /**
     * Builds a multipart body: File values become file parts tagged with fileType (null for
     * requestPostFile, "audio/amr" for requestPostAudio), null values are skipped, and any other
     * value is sent as its String.valueOf text.
     */
    private static PiPiHttpTask postMultipart(String url, HashMap<String, Object> params, HashMap<String, String> headers, String fileType, CallBack callBack) {
        PiPiHttpTask task = new PiPiHttpTask();
        RequestParams requestParams = new RequestParams();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    try {
                        requestParams.put(entry.getKey(), (File) entry.getValue(), fileType);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing file fails the request before anything is sent: the callback
                        // gets a failed result with status 0 and null body and headers, and the
                        // returned task has no handle, so cancel does nothing.
                        handler(task, callBack).onFailure(0, null, null, e);
                        return task;
                    }
                } else if (entry.getValue() != null) {
                    requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        task.setHandle(client.post(null, target(url), toHeaders(headers), requestParams, null, handler(task, callBack)));
        return task;
    }

    private static Header[] toHeaders(HashMap<String, String> headers) {
        if (headers == null) {
            return null;
        }
        Header[] result = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Header order follows the HashMap's iteration order, not the order in which the
            // caller inserted the entries.
            result[i++] = new org.apache.http.message.BasicHeader(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private static AsyncHttpResponseHandler handler(final PiPiHttpTask task, final CallBack callBack) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                PiPiResult result = new PiPiResult();
                result.succeed();
                callBack.success(task, responseBody, toMap(headers), result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                PiPiResult result = new PiPiResult();
                result.fail();
                // Failures also go to callBack.success, with the result marked failed; body and
                // headers may be null here, and toMap turns null headers into an empty map.
                callBack.success(task, responseBody, toMap(headers), result);
            }
        };
    }

    private static HashMap<String, String> toMap(Header[] headers) {
        HashMap<String, String> map = new HashMap<>();
        if (headers != null) {
            for (Header header : headers) {
                // Repeated header names keep only the last value.
                map.put(header.getName(), header.getValue());
            }
        }
        return map;
    }
}
