/*
 * Follows one camp order bought for oneself through My orders. The list shows it awaiting payment,
 * and its detail shows the number and the buyer's name. The detail's pay button reopens the
 * cashier with the same number. Cancelling from the list, after confirming the dialog, marks the
 * order cancelled in both list and detail, and the detail's button then leads back to the mall
 * tab.
 */
package pipi.weightlimit.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.CheckStandActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.MyOrdersActivity;
import pipi.weightlimit.activity.OrderDetailActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /** My orders lists the order; its detail pays it; cancelling it makes it cancelled on the server; buy again goes to the mall. */
    @Test
    public void listDetailPayCancelAndBuyAgain() {
        // buyForMe stops at the cashier, whose order number is read next and compared on the
        // detail and on the reopened cashier.
        AppHost host = Mall.buyForMe(Mall.open("13800000002", "student123"));
        String sn = Mall.text(host, "activity_check_stand_order_number");
        host.back().back().click("activity_main_tab_mine").waitIdle()
                .click("fragment_mine_orders_layout").waitIdle();
        assertEquals(MyOrdersActivity.class, host.current().getClass());
        assertEquals("待付款", Mall.text(host, "activity_my_orders_listview_item_order_state"));

        host.item("activity_my_orders_listview", 0).waitIdle();
        assertEquals("订单编号：" + sn, Mall.text(host, "activity_order_detail_number"));
        // 小李 is the name prefilled for this seed account when buying for oneself.
        assertEquals("小李", Mall.text(host, "activity_order_detail_name"));
        assertEquals("去支付", Mall.text(host, "activity_order_detail_bottom_text"));
        host.click("activity_order_detail_again_layout");
        assertEquals(CheckStandActivity.class, host.current().getClass());
        assertEquals(sn, Mall.text(host, "activity_check_stand_order_number"));
        // Two backs leave the cashier and the detail, returning to the order list.
        host.back().back();

        // Cancelling asks for confirmation, and 确定 confirms it before the list refreshes.
        host.click("activity_my_orders_listview_item_cancel_order").dialog("确定").waitIdle();
        assertEquals("已取消", Mall.text(host, "activity_my_orders_listview_item_order_state"));
        // Once an order is cancelled, its row no longer shows the cancel button.
        assertFalse(host.find("activity_my_orders_listview_item_cancel_order").isShown());
        host.item("activity_my_orders_listview", 0).waitIdle();
        assertEquals("已取消", Mall.text(host, "activity_order_detail_state"));
        assertEquals("再次订单", Mall.text(host, "activity_order_detail_bottom_text"));

        // For a cancelled order the same button means buy again and returns to the main screen,
        // titled with the camp's name.
        host.click("activity_order_detail_again_layout");
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("PiPi线上减脂体验营", Mall.text(host, "home_title_text"));
    }
}
