/*
 * Lets the user pick a social platform with a button and shares a fixed text, link and thumbnail
 * image to it through the share SDK, then shows the outcome (success, failure or cancel) in a
 * toast. init wires the buttons to this activity, gets the SDK instance and builds the one
 * callback that startShare attaches to every share. onClick maps four button ids to platform
 * constants. onActivityResult passes results on to the SDK so that shares which return through
 * another activity can finish and reach that callback.
 */
package pipi.weightlimit.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private Button mWxBtn;
    private Button mQQBtn;
    private Button mSinaBtn;

    private Button mShareWx;
    private Button mShareWxCircle;
    private Button mShareQQ;
    private Button mShareSina;

    /**
     * SDK handle got in init; the shown code uses it only to pass on activity results.
     */
    private UMShareAPI mShareAPI;

    private SHARE_MEDIA mPlatform;
    /**
     * Built once in init and attached to each new ShareAction; each method shows a short toast
     * that starts with the platform's string form.
     */
    private UMShareListener mShareListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Must run after setContentView so the button ids resolve; before that, findViewById
        // returns null and the setOnClickListener calls would throw.
        init();
    }

    private void init() {
        mWxBtn = (Button) findViewById(R.id.btn_wx);
        mQQBtn = (Button) findViewById(R.id.btn_qq);
        mSinaBtn = (Button) findViewById(R.id.btn_sina);

        mShareWx = (Button) findViewById(R.id.share_wx);
        mShareWxCircle = (Button) findViewById(R.id.share_wx_circle);
        mShareQQ = (Button) findViewById(R.id.share_qq);
        mShareSina = (Button) findViewById(R.id.share_sina);

        mWxBtn.setOnClickListener(this);
        mQQBtn.setOnClickListener(this);
        mSinaBtn.setOnClickListener(this);

        mShareWx.setOnClickListener(this);
        mShareWxCircle.setOnClickListener(this);
        mShareQQ.setOnClickListener(this);
        mShareSina.setOnClickListener(this);

        // Obtained before any click can reach startShare or onActivityResult, both of which rely
        // on this activity's SDK state.
        mShareAPI = UMShareAPI.get(this);

        mShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(ShareActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(ShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(ShareActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * A new ShareAction is built on every call, so no platform or content carries over between
     * shares; the outcome arrives later through mShareListener, not as a return value.
     */
    private void startShare(SHARE_MEDIA platform) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(platform);
        shareAction.setCallback(mShareListener);

        shareAction.withText("hello umeng video");
        shareAction.withTargetUrl("http://www.qq.com/");
        // Decodes the launcher mipmap into a new bitmap on every share to serve as the thumbnail
        // image.
        shareAction.withMedia(new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.umeng_launcher)));// 缩略图
        shareAction.share();
    }

    @Override
    public void onClick(View v) {
        // Only the four share_ ids start a share; clicks from btn_wx, btn_qq and btn_sina also
        // arrive here but fall to default and do nothing.
        switch (v.getId()) {
            case R.id.share_wx:
                startShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_wx_circle:
                startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq:
                // The QQ share button targets the QZONE platform constant.
                startShare(SHARE_MEDIA.QZONE);
                break;
            case R.id.share_sina:
                startShare(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first; the SDK then gets the same three values unchanged so it can
        // finish the pending share.
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * QQ、qzone、sina需要在onActivityResult中调用此方法
         */
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a one-button dialog titled with str plus a user-info suffix and showing text as its
     * body; the button only dismisses it.
     */
    private void showDialog(String str, String text) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(str + " -- 用户信息")
                .setMessage(text)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        ad.show();
    }

    /**
     * Like showDialog, but the message is status followed directly by error with no separator,
     * e.g. status 404 and error "x" give "404x".
     */
    private void showErrorDialog(String str, int status, String error) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(str)
                .setMessage(status + error)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        ad.show();
    }
}
