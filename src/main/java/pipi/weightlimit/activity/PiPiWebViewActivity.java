/*
 * Shows a web page from the intent's "url" extra in a PiPiWebView under a title bar, and connects
 * that page to native sharing and advice sending. Intent flags decide which title buttons appear,
 * page titles fill the title text, and pipifit detail URIs open PiPiNutritionActivity instead of
 * loading. The share icon asks the page to run shareDataAndroidFun and opens a bottom dialog whose
 * buttons share the static mShareInfo through the share library or pass it to SessionListActivity
 * as a PiPiLink. Two static JavaScript bridge classes write shared static state: getShareInfo
 * stores mShareInfo, and getMessage uses the static mContext to return advice text and finish the
 * live activity.
 */
package pipi.weightlimit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiShareInfo;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiWebView;

public class PiPiWebViewActivity extends BaseActivity implements View.OnClickListener,PiPiWebView.onLoadStateListener{
    private PiPiWebView mWebView;
    private boolean mIsCoach;
    /**
     * Static and volatile because getShareInfo, a static nested class with no activity reference,
     * writes it from the JavaScript bridge thread while click handlers read it on the UI thread;
     * it outlives any one activity, so a new instance starts with the last page's share data.
     */
    private static volatile PiPiShareInfo mShareInfo;
    private PiPiLoadingDialog mLoadingDialog;
    private boolean mIsMaterials;
    private UMShareListener mShareListener;
    /**
     * The prefix is 29 characters long, so for a URI made of this prefix followed by X, handleURI
     * cuts the first 29 characters and passes X on.
     */
    private static final String DETAIL_URL = "pipifit://materailDetail?url=";
    private UMShareAPI mShareAPI;

    private TextView mTitle;
    private ImageView mRightBtn;
    private ImageView mBackBtn;
    private String mUrl = "";
    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE = 1;
    private Dialog mShareDialog;
    private View mShareDialogView;
    //分享按钮：派派，微信好友，微信朋友圈
    private ImageView mPiPiBtn;
    private ImageView mWxBtn;
    private ImageView mWxqBtn;
    /**
     * Read from the "only_class" extra; when true, initDialogView hides both WEIXIN buttons and
     * leaves only the PiPi button.
     */
    private boolean mOnlyClass = false;
    private TextView mRightTitle;
    private boolean mIsMall;
    /**
     * Last created instance, which the static getMessage bridge uses to set a result and finish.
     */
    private static Activity mContext;
    /**
     * Result code that getMessage passes to setResult together with the "content" extra.
     */
    public static final int SEND_ADVICE = 26;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pipi_webview);
        init();
        // Runs after init so that mOnlyClass has already been read when the dialog buttons are
        // configured.
        initShareDialog();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced mContext; clearing it only when it still
        // points here keeps that newer instance reachable from getMessage.
        if(mContext == this){
            mContext = null;
        }
        super.onDestroy();
    }

    private void init(){
        // Published before the page loads so getMessage can reach this activity.
        mContext = this;
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.setCancelable(true);
        mShareAPI = UMShareAPI.get(this);
        // Missing boolean extras default to false, and mUrl becomes null when "url" is absent.
        mIsCoach = getIntent().getBooleanExtra("is_coach",false);
        mOnlyClass = getIntent().getBooleanExtra("only_class",false);
        mIsMall = getIntent().getBooleanExtra("mall",false);
        mUrl = getIntent().getStringExtra("url");
        mIsMaterials = getIntent().getBooleanExtra("materials",false);
        System.out.println("PiPiWebViewActivity url = " + mUrl);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mRightBtn = (ImageView) findViewById(R.id.home_title_img);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setBackgroundResource(R.mipmap.icon_share);

        mRightTitle = (TextView) findViewById(R.id.home_title_right_text);
        mRightTitle.setOnClickListener(this);

        mBackBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mWebView = (PiPiWebView) findViewById(R.id.activity_pipi_webivew_webview);
        mWebView.setLoadStateListener(this);
        // Mall pages get no share icon.
        if(mIsMall){
            mRightBtn.setVisibility(View.GONE);
        }
        // Materials mode swaps the share icon for the right-hand text, which shows the send label
        // for a coach and is hidden otherwise.
        if (mIsMaterials){
            mRightBtn.setVisibility(View.GONE);
            mRightTitle.setVisibility(View.VISIBLE);
            if (mIsCoach){
                mRightTitle.setText("发送");
            }else{
                mRightTitle.setVisibility(View.GONE);
            }
        }

        // Each reported page title goes into the title bar unless it is empty, in which case the
        // previous title stays; the value is returned unchanged.
        mWebView.setTitleHandler(new PiPiWebView.PiPiUrlTitle() {
            @Override
            public String getTitle(String url) {
                if(!TextUtils.isEmpty(url)){
                    mTitle.setText(url);
                }
                return url;
            }
        });

        mWebView.loadUrl(this,mUrl);
        // Every outcome closes the loading dialog that the WEIXIN buttons opened before sharing,
        // then shows a toast for that outcome.
        mShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                if(mLoadingDialog != null){
                    mLoadingDialog.dismiss();
                }
                AppUtil.showToast(PiPiWebViewActivity.this,"分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if(mLoadingDialog != null){
                    mLoadingDialog.dismiss();
                }
                AppUtil.showToast(PiPiWebViewActivity.this,"分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if(mLoadingDialog != null){
                    mLoadingDialog.dismiss();
                }
                AppUtil.showToast(PiPiWebViewActivity.this,"取消分享");
            }
        };
        // Detail URIs are consumed here and opened in PiPiNutritionActivity with the text after
        // the prefix as its "url"; any other URI returns false.
        mWebView.setURIHandler(new PiPiWebView.PiPiURIHandler() {
            @Override
            public boolean handleURI(String url) {
                System.out.println("PiPiWebviewActivity url = " + url);
                if(!TextUtils.isEmpty(url) && url.contains(DETAIL_URL)){
                    String newUrl = url.substring(DETAIL_URL.length());
                    Intent intent = new Intent(PiPiWebViewActivity.this,PiPiNutritionActivity.class);
                    intent.putExtra("url",newUrl);
                    startActivity(intent);
                    System.out.println("PiPiWebViewActivity newUrl = " + newUrl);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                goBack();
                break;
            case R.id.home_title_img:
                // The dialog opens right away rather than after the page replies, so each button
                // uses whatever mShareInfo holds at the moment it is tapped.
                mWebView.loadUrl(this,"javascript:shareDataAndroidFun()");
                if(mShareDialog != null){
                    mShareDialog.show();
                }
                break;
            case R.id.home_title_right_text:
                // Asks the page to run androidAdvise; the activity closes with the advice only
                // inside getMessage.
                mWebView.loadUrl(this,"javascript:androidAdvise()");
                break;
            case R.id.share_wx_btn:
                // The loading dialog stays up while the share runs and is closed by one of
                // mShareListener's callbacks.
                if(mLoadingDialog != null){
                    mLoadingDialog.show();
                }
                startShare(SHARE_MEDIA.WEIXIN);
                dismissDialog();
                break;
            case R.id.share_wxq_btn:
                if(mLoadingDialog != null){
                    mLoadingDialog.show();
                }
                startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                dismissDialog();
                break;
            case R.id.share_pipi_btn:
                // Without share data, the dialog just closes.
                if(mShareInfo == null){
                    dismissDialog();
                    break;
                }
                // Copies the share fields into a PiPiLink, with the image URL both as a PiPiImage
                // and as a plain field, and hands it to SessionListActivity under "link".
                Intent intent = new Intent();
                PiPiLink link = new PiPiLink();
                PiPiImage image = new PiPiImage();
                image.setmUrl(mShareInfo.getmImageUrl());
                link.setmImage(image);
                link.setmTitle(mShareInfo.getmTitle());
                link.setmContent(mShareInfo.getmContent());
                link.setmUrl(mShareInfo.getmLink());
                link.setmImageUrl(mShareInfo.getmImageUrl());
                intent.putExtra("link",link);
                intent.setClass(this,SessionListActivity.class);
                System.out.println("PiPiWebViewActivity url 1 = " + link.toString());
                startActivity(intent);
                dismissDialog();
                break;
        }
    }

    private void dismissDialog(){
        if(mShareDialog != null){
            mShareDialog.dismiss();
        }
    }
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back first steps through the web view's history and finishes only when there is none, so the
     * title back button and the system back key behave the same.
     */
    private void goBack(){
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            finish();
        }
    }

    /**
     * Does nothing if no share data has arrived; otherwise sends title, text, target link and
     * image URL to the chosen platform and reports back through mShareListener.
     */
    private void startShare(SHARE_MEDIA platform){
        if(mShareInfo != null){
            new ShareAction(this).setPlatform(platform).setCallback(mShareListener).withTitle(mShareInfo.getmTitle()).withText(mShareInfo.getmContent()).withTargetUrl(mShareInfo.getmLink()).withMedia(new UMImage(this,mShareInfo.getmImageUrl())).share();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library receives the results of screens it launches while
        // sharing.
        mShareAPI.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Bridge object whose getShare receives a JSON string from page JavaScript; because it is
     * static it can touch only static fields.
     */
    public static class getShareInfo{
        @JavascriptInterface
        public void getShare(String shareInfo) {
            // Invalid JSON leaves mShareInfo unchanged; a parse that returns null clears it, and a
            // non-null result gets a PiPiImage built from its own image URL.
            try {
                JSONObject object = new JSONObject(shareInfo);
                if(object != null){
                    PiPiShareInfo info = PiPiShareInfo.parse(object);
                    if(info != null){
                        PiPiImage image = new PiPiImage();
                        image.setmUrl(info.getmImageUrl());
                        info.setmImage(image);
                    }
                    mShareInfo = info;
                }
            } catch (JSONException e) {

            }
            System.out.println("PiPiWebViewActivity shareInfo = " + shareInfo);
        }
    }

    /**
     * Builds a full-width dialog with a transparent frame style and an animation, placed at the
     * bottom of the screen and closed by touches outside it.
     */
    private void initShareDialog(){
        mShareDialogView = getLayoutInflater().inflate(R.layout.detail_share_dialog,null);
        mShareDialog = new Dialog(this,R.style.transparentFrameWindowStyle);
        mShareDialog.setContentView(mShareDialogView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mShareDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Offsetting the window by the display height pushes it down to the bottom edge.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mShareDialog.onWindowAttributesChanged(wl);
        mShareDialog.setCanceledOnTouchOutside(true);
        initDialogView();
    }

    private void initDialogView(){
        mPiPiBtn = (ImageView) mShareDialogView.findViewById(R.id.share_pipi_btn);
        mWxBtn = (ImageView) mShareDialogView.findViewById(R.id.share_wx_btn);
        mWxqBtn = (ImageView) mShareDialogView.findViewById(R.id.share_wxq_btn);
        mPiPiBtn.setOnClickListener(this);
        mWxBtn.setOnClickListener(this);
        mWxqBtn.setOnClickListener(this);
        if(mOnlyClass){
            mWxBtn.setVisibility(View.GONE);
            mWxqBtn.setVisibility(View.GONE);
        }else{
            mWxqBtn.setVisibility(View.VISIBLE);
            mWxqBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStart() {
        // Each page start shows the loading dialog; finish or error closes it, while
        // onLoadResource leaves it open.
        mLoadingDialog.show();
    }

    @Override
    public void onPageFinished() {
        mRightTitle.setEnabled(true);
        mLoadingDialog.dismiss();
    }

    @Override
    public void onRecevicedError() {
        mRightTitle.setEnabled(true);
        mLoadingDialog.dismiss();
    }

    @Override
    public void onLoadResource() {

    }

    /**
     * Bridge object for advice text that the page sends as JSON.
     */
    public static class getMessage{
        @JavascriptInterface
        public void getMessage(String advice){
            // Advice is accepted only when it yields a PiPiMessage with non-empty text content;
            // empty input or empty content shows a prompt toast instead.
            if(!TextUtils.isEmpty(advice)){
                JSONObject obj = null;
                try{
                    obj = new JSONObject(advice);
                }catch (JSONException e){

                }
                PiPiMessage message = PiPiMessage.Parse(obj);
                if(message != null && message.getmPiPiText() != null && !TextUtils.isEmpty(message.getmPiPiText().getmContent())){
                    Intent intent = new Intent();
                    intent.putExtra("content",message.getmPiPiText().getmContent());
                    // Read once into a local so that onDestroy clearing mContext cannot null it
                    // between the check and the calls.
                    Activity context = mContext;
                    if(context != null){
                        // The caller receives SEND_ADVICE with the text under "content"; if no
                        // instance is live, the text is dropped.
                        context.setResult(SEND_ADVICE,intent);
                        context.finish();
                    }
                    System.out.println("PiPiWebViewActivity advice = " + 111111);
                }else{
                    AppUtil.showToast(AppContext.getInstance(),"请勾选PiPi建议");
                }
            }else{
                AppUtil.showToast(AppContext.getInstance(),"请勾选PiPi建议");
            }
            System.out.println("PiPiWebViewActivity advice = " + advice);
        }
    }


}
