// Stand-in for the umeng social SDK (not served by any registry): sign-in always succeeds, on the main thread, with
// one stand-in WeChat account; its profile map holds the keys the app sends to account/connect.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String OPENID = "o_standin_wechat_0001";
    public static final String UNIONID = "u_standin_wechat_0001";
    public static final String NICKNAME = "微信用户";
    /** Avatar: a path on the server replacement (system property pipi.server), so no fixed host is named. */
    public static final String HEADIMG_PATH = "files/standin_wechat_avatar.png";

    private static final int ACTION_AUTH = 0;
    private static final int ACTION_GET_PROFILE = 1;

    public static UMShareAPI get(Activity activity) {
        return new UMShareAPI();
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        data.put("openid", OPENID);
        data.put("unionid", UNIONID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTH, data);
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        data.put("openid", OPENID);
        data.put("unionid", UNIONID);
        data.put("language", "zh_CN");
        data.put("nickname", NICKNAME);
        data.put("headimgurl", System.getProperty("pipi.server", "") + HEADIMG_PATH);
        data.put("sex", "1");
        data.put("country", "中国");
        data.put("province", "广东");
        data.put("city", "深圳");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** No other app is started for sign-in or share, so no result waits here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
