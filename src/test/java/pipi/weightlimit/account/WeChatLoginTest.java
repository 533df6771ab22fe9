package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /** WeChat sign-in (umeng stand-in) then account/connect logs in as the WeChat account's user. */
    @Test
    public void loginWithWeChat() {
        AppHost host = new AppHost().start();
        host.click("activity_login_wx");
        assertEquals("授权成功", host.toast());
        // the loading dialog closes before account/connect is sent
        Accounts.until(host, () -> host.current() instanceof MainActivity);
        assertEquals("登录成功", host.toast());
        host.click("activity_main_tab_mine").waitIdle();
        assertEquals("微信用户", Accounts.text(host, "fragment_mine_name"));
    }
}
