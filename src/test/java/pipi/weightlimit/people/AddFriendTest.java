/*
 * As a student, this opens contacts and checks that 陈教练 is absent, then opens the add-friend list.
 * The search narrows the list to one coach, by name and by "0004". Adding that coach shows "添加成功"
 * and the row's status turns to 已添加. Back in contacts, 陈教练 appears exactly once.
 */
package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ContactsActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    /** Contacts (contact/list), 添加好友 lists coaches (coach/list), the search narrows them, the add button adds one (contact/add). */
    @Test
    public void searchAndAddCoach() {
        AppHost host = People.login("13800000003", "student456");
        People.openContacts(host);
        assertEquals(ContactsActivity.class, host.current().getClass());
        assertEquals(2, People.size(host, "activity_contacts_listview"));            // 我的教练群 and 王教练
        // -1 from People.row means no row of the contacts list shows this text.
        assertEquals(-1, People.row(host, "activity_contacts_listview", "陈教练"));

        // The right-hand title text opens the add-friend list, which starts with two coaches.
        host.click("home_title_right_text").waitIdle();
        assertEquals(2, People.size(host, "activity_add_friend_listview"));
        // Typing 陈 filters the list to the single coach whose name is checked next.
        host.type("activity_add_friend_search_edit", "陈");
        assertEquals(1, People.size(host, "activity_add_friend_listview"));
        assertEquals("陈教练", People.text(host, "activity_add_friend_listview_item_name"));
        // The search term "0004" also leaves exactly one row, the one the add button below acts
        // on.
        host.type("activity_add_friend_search_edit", "0004");
        assertEquals(1, People.size(host, "activity_add_friend_listview"));

        host.click("activity_add_friend_listview_item_add").waitIdle();
        assertEquals("添加成功", host.toast());
        // The same row's status changes in place after the add succeeds.
        assertEquals("已添加", People.text(host, "activity_add_friend_listview_item_status"));

        host.back().waitIdle();
        assertEquals(ContactsActivity.class, host.current().getClass());
        // count, not row, is used so a duplicate entry would fail the test.
        assertEquals(1, People.count(host, "activity_contacts_listview", "陈教练"));
    }
}
