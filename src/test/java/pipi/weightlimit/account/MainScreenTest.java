/*
 * Checks that each of the main screen's four tabs shows exactly one matching page and marks itself
 * selected. It also checks that a go_market broadcast switches to the mall.
 */
package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.fragment.HomeFragment;
import pipi.weightlimit.fragment.MallFragment;
import pipi.weightlimit.fragment.Minefragment;
import pipi.weightlimit.fragment.PiPiCircleFragment;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The tabs show home, mall, sessions and mine one at a time; the go_market broadcast turns to the mall. */
    @Test
    public void tabsAndGoMarket() {
        AppHost host = Accounts.login(new AppHost().start(), "13800000002", "student123");
        assertEquals(HomeFragment.class, shown(host));
        // tabs[i] must show pages[i]; mall comes first so the loop ends back on home.
        String[] tabs = {"activity_main_tab_mall", "activity_main_tab_circle", "activity_main_tab_mine", "activity_main_tab_home"};
        Class<?>[] pages = {MallFragment.class, PiPiCircleFragment.class, Minefragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            host.click(tabs[i]).waitIdle();
            assertEquals(pages[i], shown(host));
            assertTrue(host.find(tabs[i]).isSelected());
        }
        // Sent through the application context while home is shown, so the switch to the mall
        // comes from the broadcast alone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("go_market"));
        host.waitIdle();
        assertEquals(MallFragment.class, shown(host));
        assertTrue(host.find("activity_main_tab_mall").isSelected());
    }

    /** The one page of the main screen that is shown. */
    private static Class<?> shown(AppHost host) {
        // Fails when more than one fragment is visible; returns null when none is.
        Class<?> page = null;
        for (Fragment f : ((MainActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // page is still null only for the first visible fragment, so a second visible
                // fragment fails this assert.
                assertEquals(null, page);
                page = f.getClass();
            }
        }
        return page;
    }
}
