/*
 * Checks that a coach account reaches My aptitude from the Mine tab. There it sees the image
 * loaded from the server, while the view shown when there is no image stays hidden.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.MyAptitudeActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AptitudeTest {

    /** A coach opens the aptitude entry and its image is loaded from the server. */
    @Test
    public void coachSeesAptitudeImage() {
        // Only the coach seed account is used here, since the test is about what a coach sees.
        AppHost host = Mine.open("13800000001", "coach123");
        host.click("frgamnt_mine_aptitude_layout").waitIdle();
        assertEquals(MyAptitudeActivity.class, host.current().getClass());
        assertEquals("我的资质", Mine.text(host, "home_title_text"));
        assertEquals(View.GONE, host.find("activity_my_aptitude_imageview_no").getVisibility());
        // A drawable set on the image view shows that the load from the server finished during the
        // earlier waitIdle.
        assertNotNull(((ImageView) host.find("activity_my_aptitude_imageview")).getDrawable());
    }
}
