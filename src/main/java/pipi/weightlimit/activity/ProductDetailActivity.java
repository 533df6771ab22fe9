/*
 * Shows a product page from the "detail_url" extra in a PiPiWebView, with a loading dialog driven
 * by page load events. Four fixed action URIs from the page are handled natively: share and buy
 * call page functions back, the cart URI opens ShoppingCarActivity, and the service URI is
 * swallowed.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiWebView;

public class ProductDetailActivity extends BaseActivity implements PiPiWebView.onLoadStateListener{
    private PiPiWebView mWebView;
    private ImageView mBackBtn;
    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        init();
    }

    private void init(){
        mLoadingDialog = new PiPiLoadingDialog(this);
        mBackBtn = (ImageView) findViewById(R.id.activity_product_detail_back);
        mBackBtn.setVisibility(View.GONE);
        String url = getIntent().getStringExtra("detail_url");
        mWebView = (PiPiWebView) findViewById(R.id.activity_product_detail_webview);
        mWebView.setLoadStateListener(this);
        // Nothing is loaded when the extra is absent or empty.
        if(!TextUtils.isEmpty(url)){
            mWebView.loadUrl(this,url);
        }
        mWebView.setURIHandler(new PiPiWebView.PiPiURIHandler() {
            @Override
            public boolean handleURI(String url) {
                System.out.println("ProductDetailActivity url = " + url);
                // Matching is exact, so an action URI with a query string or trailing slash falls
                // through to false.
                if(url.equals("pipi://pipiaction.com/share")){
                    mWebView.loadUrl(ProductDetailActivity.this,"javascript:shareData()");
                }else if(url.equals("pipi://pipiaction.com/buy")){
                    mWebView.loadUrl(ProductDetailActivity.this,"javascript:buyProduct()");
                }else if(url.equals("pipi://pipiaction.com/shopping_car")){
                    startActivity(new Intent(ProductDetailActivity.this,ShoppingCarActivity.class));
                }else if(url.equals("pipi://pipiaction.com/pipi_customer_service")){
                    // consumed without any action
                }else{
                    return false;
                }
                // Each of the four recognized actions returns true; every other URI returns false.
                return true;
            }
        });
    }

    /**
     * Bridge methods here only print the payload the page sends.
     */
    public static class getShareData{
        @JavascriptInterface
        public void getShareData(String content){
            System.out.println("ProductDetailActivity getShareData = " + content);
        }
    }


    public static class getProductData{
        @JavascriptInterface
        public void getProductInfo(String content){
            System.out.println("ProductDetailActivity getProductInfo = " + content);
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
        // The dialog is also dismissed on every loaded resource, so it can close before the page
        // finishes.
        mLoadingDialog.dismiss();
    }
}
