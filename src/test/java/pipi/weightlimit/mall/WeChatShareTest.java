package pipi.weightlimit.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    /** The mall's share button offers WeChat; sharing closes the sheet and reports the result. */
    @Test
    public void shareCampToWeChat() {
        AppHost host = Mall.open("13800000002", "student123");
        host.click("home_title_img");
        host.click("share_wx_btn").waitIdle();
        assertNull(host.openDialog());
        assertEquals("分享成功", host.toast());
    }
}
