/*
 * Shows the page from the "url" extra in a PiPiWebView, with the page's title in the title bar and
 * a loading dialog tied to load events. Its URI handler returns false for every URL, and the back
 * button closes the screen without walking the page history.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiWebView;

public class PiPiNutritionActivity extends BaseActivity implements View.OnClickListener, PiPiWebView.onLoadStateListener {
    // 顶部标题栏，返回按钮
    private ImageView mBackBtn;
    // 顶部标题
    private TextView mTitle;

    // web view
    private PiPiWebView mWebView;

    // 嵌入网页URL
    private String mUrl;

    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pipi_webview);

        init();
    }

    private void init(){
        mContext = this;

        mLoadingDialog = new PiPiLoadingDialog(this);
        // Cancelable, so the user can dismiss the dialog with back while a page is loading.
        mLoadingDialog.setCancelable(true);

        mUrl = getIntent().getStringExtra("url");
        System.out.println("PiPiWebViewActivity url = " + mUrl);

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);

        mBackBtn.setOnClickListener(this);

        mWebView = (PiPiWebView) findViewById(R.id.activity_pipi_webivew_webview);
        mWebView.setLoadStateListener(this);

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

        mWebView.setURIHandler(new PiPiWebView.PiPiURIHandler() {
            @Override
            public boolean handleURI(String url) {
                // Returning false for every URL means this screen intercepts no links itself.
                return false;
            }
        });

        // Loading starts only after the load, title and URI handlers are all set.
        mWebView.loadUrl(this, mUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onPageStart() {
        mLoadingDialog.show();
    }

    @Override
    public void onPageFinished() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onRecevicedError() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onLoadResource() {
        // Dismissing here as well means the dialog can close when the first resource loads, before
        // the page has finished.
        mLoadingDialog.dismiss();
    }
}
