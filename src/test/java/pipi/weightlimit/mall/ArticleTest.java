package pipi.weightlimit.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.PiPiWebViewActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /** An article under the camp opens in the in-app web view, from the server, with the page's title. */
    @Test
    public void articleOpensInWebView() {
        AppHost host = Mall.open("13800000002", "student123");
        Mall.tap(host, "service_detail_footer_article_title");
        assertEquals(PiPiWebViewActivity.class, host.current().getClass());
        WebView web = (WebView) host.find("activity_pipi_webivew_webview");
        assertEquals(AppHost.server().httpUrl() + "article/detail?id=61", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, host.find("home_title_img").getVisibility());

        assertEquals("article/detail", Mall.text(host, "home_title_text"));   // the title of the server's page

        host.back();
        assertEquals(MainActivity.class, host.current().getClass());
    }
}
