/*
 * Refuses the class offered in the 带班提醒 notification and checks three results. The item reads 已拒绝
 * and its agree button is hidden, the PiPi circle list has no row for the refused class, and
 * opening the notification again still shows 已拒绝.
 */
package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.host.AppHost;

/** Declining: the offered class is answered "已拒绝" and leaves no session. */
@RunWith(RobolectricTestRunner.class)
public class ClassOfferDeclineTest {

    @Test
    public void declinedClassLeavesNoSession() {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), "带班提醒");
        assertTrue(Coaching.shows(host.find("activity_system_notification_listview"), "PiPi减脂营·第二期"));
        host.click("activity_system_notification_listview_item_refuse").waitIdle();
        assertEquals("已拒绝", Coaching.text(host, "activity_system_notification_listview_item_status"));
        // Coaching.visible checks the view and all its parents, so false also covers an agree
        // button hidden through a parent.
        assertEquals(false, Coaching.visible(host, "activity_system_notification_listview_item_agree"));

        host.back().waitIdle();
        // rowWith returns -1 when no row shows the title, so this asserts that no session was made
        // for the refused class.
        assertEquals(-1, Coaching.rowWith(host, "fragment_pipi_circle_listview", "PiPi减脂营·第二期"));
        Coaching.openSession(host, "带班提醒");                             // the answer is kept
        assertEquals("已拒绝", Coaching.text(host, "activity_system_notification_listview_item_status"));
    }
}
