/*
 * Checks the Setting screen's cache size and clear actions and the About screen's version label.
 * It first writes a large file into a subfolder of the app cache. The cache label must then end in
 * "MB", and after clearing the file must be gone and the label must read "0K". About must show "V"
 * followed by the installed package's versionName.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import pipi.weightlimit.activity.AboutUsActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CacheAboutTest {

    /** Setting shows the cache size and clears it; About shows the version. */
    @Test
    public void clearCacheAndAbout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost host = Mine.open("13800000002", "student123");
        // mkdirs is needed because the scale subfolder may not exist yet. 3 * 1024 * 1024 =
        // 3,145,728 zero bytes give the cache a megabyte-scale size before clearing.
        File old = new File(app.getCacheDir(), "scale/old.jpg");
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        host.click("home_title_img");
        assertTrue(Mine.text(host, "activity_setting_cache_text").endsWith("MB"));
        host.click("activity_setting_clean_cache");
        assertEquals("清除成功", host.toast());
        assertFalse(old.exists());
        // After a successful clear, the label drops to its kilobyte form at zero.
        assertEquals("0K", Mine.text(host, "activity_setting_cache_text"));

        host.click("activity_setting_about_us");
        assertEquals(AboutUsActivity.class, host.current().getClass());
        // The expected version comes from PackageManager at run time, so the test follows whatever
        // version the build declares.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("V" + version, Mine.text(host, "activity_about_us_version"));
    }
}
