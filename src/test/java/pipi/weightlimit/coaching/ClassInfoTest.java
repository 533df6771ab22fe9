package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.host.AppHost;

/** The coach opens the class info from the class chat, sees coaches and students, and mutes the class. */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoTest {

    @Test
    public void coachSeesMembersAndMuteIsKeptByTheServer() {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), Coaching.CLASS);
        host.click("home_title_img").waitIdle();
        assertEquals(Coaching.CLASS, Coaching.text(host, "activity_class_info_name"));
        assertEquals(0, Coaching.rowWith(host, "activity_class_info_coach_gridview", "王教练"));
        assertTrue(Coaching.rowWith(host, "activity_class_info_student_gridview", "小李") >= 0);
        assertTrue(Coaching.rowWith(host, "activity_class_info_student_gridview", "小张") >= 0);
        assertEquals(-1, Coaching.rowWith(host, "activity_class_info_student_gridview", "王教练"));
        assertTrue(Coaching.text(host, "activity_class_info_notice").contains("每天三餐拍照打卡"));
        assertTrue(Coaching.visible(host, "activity_class_info_card_record_layout"));     // the coach's way to the class's cards

        assertEquals(false, ((CheckBox) host.find("activity_class_info_mute_checkbox")).isChecked());
        host.click("activity_class_info_mute_checkbox").waitIdle();
        host.back().click("home_title_img").waitIdle();    // opened again: the box shows what the server keeps
        assertEquals(true, ((CheckBox) host.find("activity_class_info_mute_checkbox")).isChecked());
    }
}
