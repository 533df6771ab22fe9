/*
 * As the coach, this waits for a class to appear in PiPi圈, opens its chat and then the class info.
 * It opens a student's profile and checks her name, details, signature and the 发消息 button. Tapping
 * 发消息 opens a one-to-one chat with her. Going back twice lands on MainActivity, which shows the
 * class chat was replaced, and the list then holds a row for the student.
 */
package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.ClassInfoActivity;
import pipi.weightlimit.activity.ClassUserDetailActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    /** Class info, a student's profile (user/detail), 发消息 (user/talkwith) opens the 1:1 chat in place of the class. */
    @Test
    public void studentProfileOpensOneToOneChat() {
        AppHost host = People.login("13800000001", "coach123");
        host.click("activity_main_tab_circle").waitIdle();
        // The class row can arrive after the tab opens, so the test waits for it before looking up
        // its index.
        People.until(host, () -> People.row(host, "fragment_pipi_circle_listview", "PiPi减脂营·第一期") >= 0);
        host.item("fragment_pipi_circle_listview", People.row(host, "fragment_pipi_circle_listview", "PiPi减脂营·第一期")).waitIdle();
        host.click("home_title_img").waitIdle();
        assertEquals(ClassInfoActivity.class, host.current().getClass());

        // The student's grid cell is located by her name, not by a fixed index.
        host.item("activity_class_info_student_gridview", People.row(host, "activity_class_info_student_gridview", "小李")).waitIdle();
        assertEquals(ClassUserDetailActivity.class, host.current().getClass());
        assertEquals("小李", People.text(host, "activity_class_user_detail_name"));
        // This screen uses half-width colons, unlike the full-width ones on the Mine tab.
        assertTrue(People.text(host, "activity_class_user_detail_info").matches("性别:女/年龄:\\d+/体重:65KG"));
        assertEquals("第二次参营", People.text(host, "activity_user_detail_autograph"));
        assertEquals("发消息", People.text(host, "activity_class_user_detail_send_button"));

        host.click("activity_class_user_detail_send_button").waitIdle();     // the button's own text, as a finger taps it
        assertEquals(ClassChatActivity.class, host.current().getClass());
        // The one-to-one chat is titled with the student's name.
        assertEquals("小李", People.text(host, "home_title_text"));
        host.back();
        assertEquals(ClassInfoActivity.class, host.current().getClass());
        host.back();
        assertEquals(MainActivity.class, host.current().getClass());   // the class chat below was closed
        // The new one-to-one conversation shows up as its own PiPi圈 row.
        assertTrue(People.row(host, "fragment_pipi_circle_listview", "小李") >= 0);
    }
}
