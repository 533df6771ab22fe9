/*
 * As the coach, opens the 带班提醒 notification session and accepts the offered class. It then checks
 * that the class's session opens and that its class info lists the coach in the first coach row
 * and 小张 among the students.
 */
package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.host.AppHost;

/** Accepting: the coach accepts the offered class, which then opens as a class chat with the coach in it. */
@RunWith(RobolectricTestRunner.class)
public class ClassOfferAcceptTest {

    @Test
    public void acceptedClassBecomesASession() {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), "带班提醒");
        host.click("activity_system_notification_listview_item_agree").waitIdle();
        // The item's status text changes to 已同意 once the agree tap has been handled.
        assertEquals("已同意", Coaching.text(host, "activity_system_notification_listview_item_status"));

        // openSession retries until the new class session appears in the list.
        host.back().waitIdle();
        Coaching.openSession(host, "PiPi减脂营·第二期");
        host.click("home_title_img").waitIdle();
        assertEquals(0, Coaching.rowWith(host, "activity_class_info_coach_gridview", "王教练"));
        assertTrue(Coaching.rowWith(host, "activity_class_info_student_gridview", "小张") >= 0);
    }
}
