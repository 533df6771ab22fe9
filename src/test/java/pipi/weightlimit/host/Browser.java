package pipi.weightlimit.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's web view: Robolectric's ShadowWebView, plus what a device's web view does for the app's pages: a
 * loaded page's {@code <title>} goes to the WebChromeClient, and a {@code javascript:} address runs the shown page's
 * scripts and then that call in Rhino (a JavaScript engine), with the objects the app added with
 * addJavascriptInterface under their names. Both come later on the main thread, as on a device.
 */
@Implements(WebView.class)
public class Browser extends ShadowWebView {

    @RealObject
    private WebView view;
    private final Map<String, Object> bridges = new LinkedHashMap<>();
    /** The page at the last loaded address, read once when it loads ("" if it did not load). */
    private String page = "";

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            String shown = page;
            new Handler(Looper.getMainLooper()).post(() -> run(shown, url.substring("javascript:".length())));
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            page = "";   // the page did not load
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(page);
        WebChromeClient client = getWebChromeClient();
        if (client != null && title.find()) {
            String text = title.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
            new Handler(Looper.getMainLooper()).post(() -> client.onReceivedTitle(view, text));
        }
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridges.put(name, object);
    }

    private void run(String html, String call) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);   // interpreted: no classes generated
            Scriptable scope = cx.initStandardObjects();
            for (Map.Entry<String, Object> b : bridges.entrySet()) {
                ScriptableObject.putProperty(scope, b.getKey(), Context.javaToJS(b.getValue(), scope));
            }
            Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(html);
            while (script.find()) cx.evaluateString(scope, script.group(1), "page", 1, null);
            cx.evaluateString(scope, call, "javascript:", 1, null);
        } catch (RhinoException e) {
            System.out.println("web page script: " + e.getMessage());   // a device's web view only logs it too
        } finally {
            Context.exit();
        }
    }

    /** The page a web view shows. */
    public static String page(WebView view) {
        return ((Browser) Shadow.extract(view)).page;
    }
}
