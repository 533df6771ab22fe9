/*
 * Checks buying the camp for someone else from the mall. The friend's name and phone go through
 * the buy sheet into the submitted order, and the order screen shows a cut of 200 from 399,
 * leaving 199 to pay. The cashier shows the order number, and paying through WeChat leaves the
 * order unpaid. Both the order list and the order detail then show it as unpaid.
 */
package pipi.weightlimit.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.CheckStandActivity;
import pipi.weightlimit.activity.OrderDetailActivity;
import pipi.weightlimit.activity.SubmitOrderActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BuyCampTest {

    /** The camp bought for a friend is priced, ordered in the friend's name and paid through WeChat, which leaves it unpaid. */
    @Test
    public void buyForFriendThenPayLeavesOrderUnpaid() {
        // Logs in with seed account 13800000003 and lands on the mall tab, where the
        // buy-for-friend button is.
        AppHost host = Mall.open("13800000003", "student456");
        host.click("service_detail_buy_for_friend")
                .type("service_detail_popup_name", "老王")
                .type("service_detail_popup_mobile", "13900000009")
                .click("mall_fragment_buy_confirm").waitIdle();
        assertEquals(SubmitOrderActivity.class, host.current().getClass());
        assertEquals("老王", Mall.text(host, "activity_submit_order_name"));
        // The total of 399.00 less the cut of 200.00 gives the 199.00 asserted as the real price
        // and again at the cashier.
        assertEquals("￥399.00", Mall.text(host, "activity_submit_order_total_price"));
        assertEquals("￥-200.00", Mall.text(host, "activity_submit_order_cut_price"));
        assertEquals("￥199.00", Mall.text(host, "activity_submit_order_real_price"));

        // The remark typed here is asserted at the end on the order detail, so it has to survive
        // submitting the order.
        host.type("activity_submit_order_remark_edit", "周末开营").click("activity_submit_order_layout").waitIdle();
        assertEquals(CheckStandActivity.class, host.current().getClass());
        // The order number is kept so the order list row can be matched to this order later.
        String sn = Mall.text(host, "activity_check_stand_order_number");
        assertFalse(sn.isEmpty());
        assertEquals("￥199.00", Mall.text(host, "activity_check_stand_order_price"));

        host.click("activity_check_stand_pay_layout").waitIdle();
        // No dialog is left open and the cashier is still shown, so the WeChat payment did not
        // complete the order.
        assertNull(host.openDialog());
        assertEquals(CheckStandActivity.class, host.current().getClass());

        // Two backs leave the cashier and the order screen; the Mine tab then leads to My orders.
        host.back().back().click("activity_main_tab_mine").waitIdle()
                .click("fragment_mine_orders_layout").waitIdle();
        assertEquals("订单号：" + sn, Mall.text(host, "activity_my_orders_listview_item_order_number"));
        assertEquals("待付款", Mall.text(host, "activity_my_orders_listview_item_order_state"));
        // Row 0 is the order just made; its detail shows the unpaid state along with the friend's
        // name, phone and remark.
        host.item("activity_my_orders_listview", 0).waitIdle();
        assertEquals(OrderDetailActivity.class, host.current().getClass());
        assertEquals("待支付", Mall.text(host, "activity_order_detail_state"));
        assertEquals("老王", Mall.text(host, "activity_order_detail_name"));
        assertEquals("13900000009", Mall.text(host, "activity_order_detail_phone"));
        assertEquals("周末开营", Mall.text(host, "activity_order_detail_remark_text"));
    }
}
