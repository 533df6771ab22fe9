/*
 * Wraps one shared AsyncHttpClient that sends requests to a fixed base URL. Callers pass one of
 * the action path constants, which post and get append to serverIP. They also pass RequestParams
 * and a JsonHttpResponseHandler, which receives the asynchronous result. Every request carries
 * headers rebuilt from the current User at call time, so a changed token is used on the next call.
 * The static client and its timeout are shared by all callers.
 */
package pipi.weightlimit.util;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.bean.User;

public class HttpUtil {

    /**
     * Created once when the class loads and reused for every request, so any setting made on it
     * persists across calls.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static String Tag = "HttpUtil";
    private static final String serverIP = "https://api.fitness-app.example";
    private static final String projectStr = "";

    static {
        // The default timeout is 1000 * 10 = 10000 ms, which is 10 seconds.
        client.setTimeout(1000 * 10);
    }


    /**
     * Changes the shared client, so the new timeout applies to every later request from any
     * caller, not only the next one.
     */
    public static void setTimeout(int value) {
        client.setTimeout(value);
    }

    private static String contentType = "application/json";
    /**
     * A header name, not a token value. createHeader pairs it with the current user's access
     * token.
     */
    private static String access_token = "x-access-token";

    private static String realUserId = "x-user-id";

    /**
     * Post请求
     *
     * @param action 要请求的方法
     * @param params 请求的参数
     * @param res
     */
    public static void post(String action, RequestParams params, JsonHttpResponseHandler res) {
        // Plain concatenation: with action_login the URL becomes serverIP + "/login". Every action
        // constant below starts with a slash for this reason.
        String urlStr = serverIP + action;
        // The SSL socket factory held by WeightlimitApp is set on the shared client before each
        // post.
        client.setSSLSocketFactory(WeightlimitApp.sslf);
        client.post(null, urlStr, createHeader(), params, null, res);
        // Logging runs after the request is queued, so the URL is logged even if the request later
        // fails.
        Log.d(Tag, "url = " + urlStr);
    }

    /**
     * GET请求
     *
     * @param action 要请求的方法
     * @param params 请求的参数
     * @param res
     */
    public static void get(String action, RequestParams params, JsonHttpResponseHandler res) {
        String urlStr = serverIP + action;
        // No SSL factory is set on this path. The shared client keeps whatever configuration it
        // already has.
        client.get(null, urlStr, createHeader(), params, res);
        Log.d(Tag, "url = " + urlStr);
    }

    private static Header[] createHeader() {
        // A HashMap is used, so the header order in the returned array follows hash iteration, not
        // the order of the put calls.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("charset", "UTF-8");
        // The token and user id are read from User.getUser() on every call, so the headers always
        // reflect the user that is current when the request is made.
        headers.put(access_token, User.getUser().getAccess_token());
        headers.put(realUserId, User.getUser().getUserId());
        headers.put("User-Agent", "android");
        ArrayList<Header> arrayHeaders = new ArrayList<Header>();
        Header header;
        for (String key : headers.keySet()) {
            header = new BasicHeader(key, headers.get(key));
            arrayHeaders.add(header);
        }
        // The array is sized exactly to the list, so toArray fills it and returns that same array.
        return arrayHeaders.toArray(new Header[arrayHeaders.size()]);
    }

    /**
     * url中的信息
     */

    //注册
    public static final String action_register = "/register";
    // 用户登陆
    public static final String action_login = "/login";
    //用户重置密码
    public static final String action_resetPass = "/resetPass";
    // 用户的排名
    public static final String action_userinfo = "/userinfo";
    // 教练，获取用户的列表
    public static final String action_userclasslist = "/userclasslist";
    // 增加新的用户
    public static final String action_newactivity = "/newactivity";
    // 教练，班级列表查询
    public static final String action_coachclasslist = "/coachclasslist";
    // 教练，班级人员列表查询
    public static final String action_classmemmberlist = "/classmemmberlist";
    // 提交用户数据
    public static final String action_userrecord = "/userrecord";
    // 根据用户信息，获取各种排名
    public static final String action_userrankinglist = "/userrankinglist";
    // 教练给用户打标签
    public static final String action_labelmode = "/labelmod";
    // 用户之间的称重比较
    public static final String action_weightranking = "/weightranking";
    // 用户之间的总训练量比较
    public static final String action_percentranking = "/percentranking";
    // 用户之间的出勤率比较
    public static final String action_attendranking = "/attendranking";
    // 用户打卡
    public static final String action_usersigncard = "/usersigncard";
    // 用户打卡时，查询速记
    public static final String action_usersigninfo = "/usersigninfo";
    // 用户登陆时，看教练是否打卡
    public static final String action_coachsigncard = "/coachsigncard";
    // 教练两个节点之间的，学员提交情况查询，打卡之前
    public static final String action_beforesigncard = "/beforesigncard";
    // 用户按照时间段/类型查询个人打卡纪录
    public static final String action_signcard = "/signcard";
    // 微信身份验证-1
    public static final String action_existUser = "/existUser";
    // 新版本检测
    public static final String action_appversion = "/appversion";
    // 设备版本更新
    public static final String action_equipversion = "/equipversion";
    // 用户标签查询
    public static final String action_labellist = "/labellist";
    // 用户打卡记录
    public static final String action_signinfo = "/signinfo";
    // 教练修改密码
    public static final String action_updatepasswd = "/updatepasswd";
    //更新用户信息
    public static final String action_updateuserinfo = "/updateuserinfo";
    //获取协议
    public static final String action_document = "/document";
    //我的变更记录
    public static final String action_mychange = "/mychange";
    //用户评论
    public static final String action_userremark = "/userremark";
    //我的获评
    public static final String action_mycomment = "/mycomment";
    //我的收益
    public static final String action_myincome = "/myincome";
    //我的直邀
    public static final String action_myinfluencedirect = "/myinfluencedirect";
    //我的邀请
    public static final String action_myinfluence = "/myinfluence";


    // 错误信息码
    public static final int CODE_OK = 200;// ok
    /**
     * Plain int codes with no behavior in this class; they sit beside CODE_OK so callers can
     * compare a response code against named values.
     */
    public static final int CODE_FAIL = 417;// fail
    public static final int CODE_TOKEN_ERROR = 420;// token error
}
