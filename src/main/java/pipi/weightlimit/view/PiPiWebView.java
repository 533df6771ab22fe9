/*
 * WebView that turns on JavaScript, DOM storage and wide-viewport scaling when it is built, then
 * forwards its WebViewClient and WebChromeClient callbacks to three optional handlers kept in
 * fields. Each callback reads its field when it fires, so the setters can be called before or
 * after loading, and a null handler means the event is dropped. loadUrl(Context, String) registers
 * the page bridges once per view, choosing them by the host activity's type, then sends http(s)
 * addresses through AsyncHttpMethod.target before calling the plain WebView.loadUrl.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pipi.weightlimit.activity.PiPiWebViewActivity;
import pipi.weightlimit.activity.ProductDetailActivity;
import pipi.weightlimit.model.http.AsyncHttpMethod;

/**
 * 应用内网页。
 * 页面里的链接先交给 PiPiURIHandler, 它返回 true 表示已处理, 网页不再跳转; 页面标题交给 PiPiUrlTitle;
 * 开始、结束、出错和加载资源都报告给 onLoadStateListener。
 * loadUrl(Context, String) 按宿主页面挂上它的 JavaScript 接口 (对象名即接口类名), 网址和接口请求一样发往 pipi.server。
 */
public class PiPiWebView extends WebView {

    private onLoadStateListener mLoadStateListener;
    private PiPiURIHandler mURIHandler;
    private PiPiUrlTitle mTitleHandler;
    /**
     * Set by the first loadUrl(Context, String) call so the bridge objects are added only once,
     * however many pages this view later loads.
     */
    private boolean mBridgeAdded = false;

    public PiPiWebView(Context context) {
        super(context);
        init();
    }

    public PiPiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode scale pages laid out for a wider screen down to the
        // view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow the link itself, so with no handler set
                // every link opens in place.
                if (mURIHandler != null && mURIHandler.handleURI(url)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mLoadStateListener != null) {
                    mLoadStateListener.onPageStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLoadStateListener != null) {
                    mLoadStateListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mLoadStateListener != null) {
                    // The listener's method name is used as declared.
                    mLoadStateListener.onRecevicedError();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (mLoadStateListener != null) {
                    mLoadStateListener.onLoadResource();
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mTitleHandler != null) {
                    // Whatever string the handler returns is ignored here.
                    mTitleHandler.getTitle(title);
                }
            }
        });
    }

    /**
     * 加载网址或执行 "javascript:..."。第一次调用时按宿主页面挂上页面回调原生用的接口。
     */
    public void loadUrl(Context context, String url) {
        if (!mBridgeAdded) {
            mBridgeAdded = true;
            // The flag is already set, so a context of any other type gets no bridge, and a later
            // call with a matching activity adds nothing either.
            if (context instanceof PiPiWebViewActivity) {
                addJavascriptInterface(new PiPiWebViewActivity.getShareInfo(), "getShareInfo");
                addJavascriptInterface(new PiPiWebViewActivity.getMessage(), "getMessage");
            } else if (context instanceof ProductDetailActivity) {
                addJavascriptInterface(new ProductDetailActivity.getShareData(), "getShareData");
                addJavascriptInterface(new ProductDetailActivity.getProductData(), "getProductData");
            }
        }
        // 网页同样发往 pipi.server (设置时), 路径不变; "javascript:" 照原样执行
        loadUrl(url != null && url.startsWith("http") ? AsyncHttpMethod.target(url) : url);
    }

    /**
     * Replaces any earlier listener; passing null stops the load-state reports.
     */
    public void setLoadStateListener(onLoadStateListener listener) {
        mLoadStateListener = listener;
    }

    public void setURIHandler(PiPiURIHandler handler) {
        mURIHandler = handler;
    }

    public void setTitleHandler(PiPiUrlTitle titleHandler) {
        mTitleHandler = titleHandler;
    }

    /**
     * 页面加载状态
     */
    public interface onLoadStateListener {
        void onPageStart();

        void onPageFinished();

        void onRecevicedError();

        void onLoadResource();
    }

    /**
     * 拦截页面里的链接, 返回 true 表示已处理
     */
    public interface PiPiURIHandler {
        boolean handleURI(String url);
    }

    /**
     * 收到页面标题
     */
    public interface PiPiUrlTitle {
        /**
         * Called with each title the page reports, which can happen more than once per page.
         */
        String getTitle(String title);
    }
}
