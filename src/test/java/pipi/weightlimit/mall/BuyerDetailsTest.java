/*
 * Checks the buy-for-friend sheet's input checks, which give one toast per field in order: name
 * first, then phone, then phone length. A 10-digit number is refused, and the app stays on the
 * main screen.
 */
package pipi.weightlimit.mall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BuyerDetailsTest {

    /** Buying for a friend starts with empty fields and goes on only with a name and an 11-digit phone. */
    @Test
    public void buyForFriendNeedsNameAndPhone() {
        AppHost host = Mall.open("13800000002", "student123");
        host.click("service_detail_buy_for_friend");
        assertEquals("", Mall.text(host, "service_detail_popup_name"));
        host.click("mall_fragment_buy_confirm");
        assertEquals("请输入姓名", host.toast());
        host.type("service_detail_popup_name", "老王").click("mall_fragment_buy_confirm");
        assertEquals("请输入手机号", host.toast());
        // 1390000000 has ten digits, one short of the eleven required.
        host.type("service_detail_popup_mobile", "1390000000").click("mall_fragment_buy_confirm").waitIdle();
        assertEquals("请输入11位手机号", host.toast());
        assertEquals(MainActivity.class, host.current().getClass());
    }
}
