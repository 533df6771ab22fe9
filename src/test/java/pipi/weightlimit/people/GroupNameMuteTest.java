/*
 * As the creator, this renames a group with spaces around the name and mutes it from the group
 * info screen. The saved name must be trimmed and the info date must be a yyyy-MM-dd string. The
 * mute box, which starts off, must still be checked after the info is loaded again. The new name
 * must appear in the chat title and, within 15 seconds, in the PiPi圈 list.
 */
package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.GroupInfoActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GroupNameMuteTest {

    /** Rename the group (group/update) and mute it (user/noremind); both hold when the info is loaded again. */
    @Test
    public void renameAndMute() {
        AppHost host = People.login("13800000001", "coach123");
        People.openCoachGroup(host, "教练交流群");
        host.click("home_title_img").waitIdle();

        host.click("activity_group_info_name").waitIdle();
        // The surrounding spaces check that the saved name is trimmed.
        host.type("activity_update_group_info_edit", " 减脂教练群 ");
        host.click("home_title_right_text").waitIdle();
        assertEquals("修改成功", host.toast());
        assertEquals(GroupInfoActivity.class, host.current().getClass());
        // The shown name has no surrounding spaces.
        assertEquals("减脂教练群", People.text(host, "activity_group_info_name"));
        assertTrue(People.text(host, "activity_group_info_date").matches("\\d{4}-\\d{2}-\\d{2}"));

        // The mute box must start off so that the click below turns it on.
        assertTrue(!((CheckBox) host.find("activity_group_info_mute_checkbox")).isChecked());
        host.click("activity_group_info_mute_checkbox").waitIdle();

        host.back();
        assertEquals(ClassChatActivity.class, host.current().getClass());
        assertEquals("减脂教练群", People.text(host, "home_title_text"));
        host.click("home_title_img").waitIdle();                          // loaded again from the server
        assertEquals("减脂教练群", People.text(host, "home_title_text"));
        assertTrue(((CheckBox) host.find("activity_group_info_mute_checkbox")).isChecked());

        while (!(host.current() instanceof MainActivity)) host.back();     // the renamer's own PiPi圈 shows the new name
        host.click("activity_main_tab_circle");
        // People.until runs the app for up to 15 seconds, because the list may update after the
        // tab opens.
        People.until(host, () -> People.row(host, "fragment_pipi_circle_listview", "减脂教练群") >= 0);
    }
}
