// Stand-in for the umeng social SDK (not served by any registry): a share is taken as done, with no network,
// printed to the log, and the listener is told onResult(platform) on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private UMImage mMedia;

    public ShareAction(Activity activity) {
        this.mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.mListener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.mMedia = image;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        final UMShareListener listener = mListener;
        System.out.println("[share] " + platform + ": " + mTitle + " | " + mText + " | " + mTargetUrl);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(platform);
            }
        });
    }
}
