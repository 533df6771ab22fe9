package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassUserDetailActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FriendOnceTest {

    /** 加为好友 on a profile; a friend is added once: the second request is refused and the contact shows once. */
    @Test
    public void friendIsAddedOnce() {
        AppHost host = People.login("13800000003", "student456");
        People.openContacts(host);
        host.click("home_title_right_text").waitIdle();
        host.type("activity_add_friend_search_edit", "陈");
        host.item("activity_add_friend_listview", 0).waitIdle();
        assertEquals(ClassUserDetailActivity.class, host.current().getClass());
        assertEquals("加为好友", People.text(host, "activity_class_user_detail_send_button"));
        host.click("activity_class_user_detail_send_layout").waitIdle();
        assertEquals("已添加", People.text(host, "activity_class_user_detail_send_button"));

        host.back();                                      // the search list still offers the add button
        host.click("activity_add_friend_listview_item_add").waitIdle();
        assertEquals("已经是好友了", host.toast());

        host.back().waitIdle();
        assertEquals(1, People.count(host, "activity_contacts_listview", "陈教练"));
    }
}
