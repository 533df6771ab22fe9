/*
 * Shows a fixed web page in a PiPiWebView. The view's load callbacks drive a loading dialog: it
 * appears when a page starts and closes on finish, on error or on any resource load.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiWebView;

public class ClassRankingListActivity extends BaseActivity implements PiPiWebView.onLoadStateListener {
    private PiPiLoadingDialog mPiPiLoadingDialog;

    private PiPiWebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        init();
    }

    private void init() {
        mPiPiLoadingDialog = new PiPiLoadingDialog(this);
        mWebView = (PiPiWebView) findViewById(R.id.activity_ranking_list_webview);
        mWebView.setLoadStateListener(this);
        // The address is fixed here; no intent extra changes what is loaded.
        mWebView.loadUrl(this, "http://www.baidu.com");
    }

    @Override
    public void onPageStart() {
        mPiPiLoadingDialog.show();
    }

    @Override
    public void onPageFinished() {
        mPiPiLoadingDialog.dismiss();
    }

    @Override
    public void onRecevicedError() {
        mPiPiLoadingDialog.dismiss();
    }

    /**
     * Closing on any resource load means the dialog can close before onPageFinished fires.
     */
    @Override
    public void onLoadResource() {
        mPiPiLoadingDialog.dismiss();
    }
}
