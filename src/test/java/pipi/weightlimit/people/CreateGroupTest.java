/*
 * As the coach, this starts a group from the PiPi圈 tab's create button. Submitting with no contact
 * ticked is refused with "请选择联系人". Ticking one contact and submitting opens the group chat, titled
 * with the creator's and the member's names. The new group then appears among the coach's groups
 * under contacts.
 */
package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.CreateGroupActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    /**
     * Create a group (group/create) from the contacts picker; the group chat opens and the group is the coach's.
     * Started from the session-list tab's "发起群聊".
     */
    @Test
    public void createGroupOpensItsChat() {
        AppHost host = People.login("13800000001", "coach123");
        host.click("activity_main_tab_circle").click("fragment_pipi_circle_create_group");
        assertEquals(CreateGroupActivity.class, host.current().getClass());
        assertEquals(2, People.size(host, "activity_create_group_listview"));   // the contacts 小李 and 小张
        // With nothing ticked, the done button must only show the toast and stay on the picker.
        host.click("home_title_done_layout");
        assertEquals("请选择联系人", host.toast());

        host.click("activity_create_group_listview_item_checkbox");               // 小李
        host.click("home_title_done_layout").waitIdle();
        assertEquals(ClassChatActivity.class, host.current().getClass());
        // The default group title joins the creator's and the chosen member's names with 、.
        assertEquals("王教练、小李", People.text(host, "home_title_text"));

        host.back();
        People.openContacts(host);
        // Row 0 of the contacts list opens the coach groups list.
        host.item("activity_contacts_listview", 0).waitIdle();
        // After this creation the coach belongs to two groups.
        assertEquals(2, People.size(host, "activity_my_coach_group_listview"));
        assertTrue(People.row(host, "activity_my_coach_group_listview", "王教练、小李") >= 0);
    }
}
