/*
 * Hosts the page from the "url" extra in a PiPiWebView and acts on two custom-scheme links that
 * the page may load. A consultant link either opens the chat screen in consultant mode when there
 * is no consultant, or, when there is one and report sending is on, broadcasts a link message that
 * points back to this page. A buy link broadcasts "go_market". Both links then finish the sex and
 * info choice screens through the activity manager and close this screen. The right title button
 * "进入APP" is shown only on the first visit by a user whose coach star is not positive, and it
 * stays disabled until the page finishes loading or fails.
 */
package pipi.weightlimit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.managers.PiPiActivityManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiWebView;

public class PiPiEvaluationActivity extends BaseActivity implements View.OnClickListener, PiPiWebView.onLoadStateListener {

    /**
     * The URI handler matches these with contains, so the prefix can sit anywhere in a loaded URL,
     * not just at its start.
     */
    private static final String CONSULTANT_URL = "pipifit://consultant?";
    private static final String BUY_URL = "pipifit://buybuy?";

    // 顶部标题栏，返回按钮
    private ImageView mBackBtn;
    // 顶部标题， 右按钮
    private TextView mTitle, mRightTitle;

    // web view
    private PiPiWebView mWebView;

    // 嵌入网页URL
    private String mUrl = "";

    private PiPiLoadingDialog mLoadingDialog;

    // context
    private Activity mContext;

    // 是否发送报告
    private boolean mSendReport = false;

    // 是否有顾问
    private boolean mHasConsultant = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pipi_webview);

        init();
    }

    private void init(){
        mContext = this;
        // 是否发送报告
        mSendReport = getIntent().getBooleanExtra("send_report", false);
        mHasConsultant = getIntent().getBooleanExtra("has_consultant", false);

        mLoadingDialog = new PiPiLoadingDialog(this);
        // Cancelable, so the user can dismiss the dialog with back while a page is loading.
        mLoadingDialog.setCancelable(true);

        mUrl = getIntent().getStringExtra("url");
        System.out.println("PiPiWebViewActivity url = " + mUrl);

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);

        mRightTitle = (TextView) findViewById(R.id.home_title_right_text);
        // In the first-visit branch below, this listener is replaced. onClick has no case for this
        // view, so in the other branches tapping it does nothing.
        mRightTitle.setOnClickListener(this);

        mBackBtn.setOnClickListener(this);

        mWebView = (PiPiWebView) findViewById(R.id.activity_pipi_webivew_webview);
        mWebView.setLoadStateListener(this);

        // A coach star above zero hides the button, whatever the saved evaluation state says.
        if(PiPiCurrentUserManager.getInstance().getUser().getmCoachStar() > 0){
            mRightTitle.setVisibility(View.GONE);
        }else if(!SharedPreferencesUtil.getEvaluationState(PiPiEvaluationActivity.this)){
            mRightTitle.setVisibility(View.VISIBLE);
            mRightTitle.setText("进入APP");
            // The button stays disabled until onPageFinished or onRecevicedError enables it, so it
            // cannot be tapped before the page has loaded or failed.
            mRightTitle.setEnabled(false);
            mRightTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PiPiActivityManager.getInstance().finishActivity(ChooseInfoActivity.class);
                    PiPiActivityManager.getInstance().finishActivity(ChooseSexActivity.class);
                    finish();
                }
            });
            // The flag is saved as soon as the button is shown, so any later opening takes the
            // else branch and hides the button, even if it was never tapped.
            SharedPreferencesUtil.saveEvaluationState(PiPiEvaluationActivity.this, true);
        }else{
            mRightTitle.setVisibility(View.GONE);
        }

        mWebView.setTitleHandler(new PiPiWebView.PiPiUrlTitle() {
            @Override
            public String getTitle(String title) {
                // Empty titles are ignored, so the title bar keeps the last non-empty title.
                if (!TextUtils.isEmpty(title)) {
                    mTitle.setText(title);
                }
                return title;
            }
        });

        mWebView.loadUrl(this, mUrl);

        mWebView.setURIHandler(new PiPiWebView.PiPiURIHandler() {
            @Override
            public boolean handleURI(String url) {
                System.out.println("PiPiWebviewActivity url = " + url);
                // Returns true after handling either custom link and false for every other URL.
                if(!TextUtils.isEmpty(url)){
                    if(url.contains(CONSULTANT_URL)){
                        // With no consultant, the chat screen opens; with a consultant and
                        // send_report true, the report link is broadcast; with a consultant and
                        // send_report false, nothing is sent. In all three cases the screens below
                        // are still finished.
                        if(!mHasConsultant){
                            Intent intent = new Intent(PiPiEvaluationActivity.this, ClassChatActivity.class);
                            intent.putExtra("is_consultant", true);
                            startActivity(intent);
                        }else if(mSendReport){
                            PiPiLink linkMessage = new PiPiLink();
                            // The report link points at this screen's own starting URL, not at the
                            // URL that was just intercepted.
                            linkMessage.setmUrl(mUrl);
                            linkMessage.setmTitle("评估报告");
                            linkMessage.setmContent("PiPi健康给您的评估报告。点击查看");
                            PiPiImage piPiImage = new PiPiImage();
                            piPiImage.setmUrl("http://img.example/default/report.png");
                            linkMessage.setmImage(piPiImage);

                            Intent intent = new Intent();
                            intent.setAction("send_evaluation");
                            intent.putExtra("evaluation", linkMessage);
                            sendBroadcast(intent);
                        }
                        PiPiActivityManager.getInstance().finishActivity(ChooseSexActivity.class);
                        PiPiActivityManager.getInstance().finishActivity(ChooseInfoActivity.class);
                        finish();
                        return true;
                    }else if(url.contains(BUY_URL)){
                        Intent intent = new Intent();
                        intent.setAction("go_market");
                        sendBroadcast(intent);

                        PiPiActivityManager.getInstance().finishActivity(ChooseSexActivity.class);
                        PiPiActivityManager.getInstance().finishActivity(ChooseInfoActivity.class);
                        // Only when a consultant exists does it also ask the activity manager to
                        // finish ClassChatActivity.
                        if(mHasConsultant){
                            PiPiActivityManager.getInstance().finishActivity(ClassChatActivity.class);
                            PiPiActivityManager.getInstance().finishActivity(ClassChatActivity.class);
                        }
                        finish();
                        return true;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                goBack();
                break;

        }
    }

    private void goBack() {
        // Back first walks the web view's page history and closes the screen only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onPageStart() {
        mLoadingDialog.show();
    }

    @Override
    public void onPageFinished() {
        // Enabling the button on both the finish and the error path keeps it from staying disabled
        // after a failed load.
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
}
