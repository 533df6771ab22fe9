/*
 * As the creator, this opens the group chat and its info grid, which lists members followed by an
 * add tile and a remove tile. It adds 小李 through the add tile and checks the grid grows and places
 * 小李 after the existing members. It then removes 陈教练 through the remove tile and checks the grid
 * shrinks and 小李 moves up.
 */
package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ChooseUserActivity;
import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.GroupInfoActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    /**
     * Id of the group info grid; its indexes below shift as members join or leave, because the two
     * tiles always follow the members.
     */
    private static final String GRID = "activity_group_info_gridview";

    /** 我的教练群 (user/coachgroup), group info (group/detail), the creator adds (group/add) and removes (group/delete) members. */
    @Test
    public void creatorAddsAndRemovesMembers() {
        AppHost host = People.login("13800000001", "coach123");
        People.openCoachGroup(host, "教练交流群");
        assertEquals(ClassChatActivity.class, host.current().getClass());
        assertEquals("教练交流群", People.text(host, "home_title_text"));

        host.click("home_title_img").waitIdle();
        assertEquals(GroupInfoActivity.class, host.current().getClass());
        assertEquals(4, People.size(host, GRID));                        // 王教练, 陈教练, add tile, remove tile

        // Index 2 is the add tile while the group has two members.
        host.item(GRID, 2).waitIdle();                                   // add: the contacts not yet in the group
        assertEquals(ChooseUserActivity.class, host.current().getClass());
        // The picker offers only contacts outside the group, two of them here.
        assertEquals(2, People.size(host, "activity_choose_user_listview"));
        host.click("activity_create_group_listview_item_checkbox");      // 小李
        host.click("home_title_done_layout").waitIdle();
        assertEquals(GroupInfoActivity.class, host.current().getClass());
        // Five cells: three members followed by the add and remove tiles.
        assertEquals(5, People.size(host, GRID));
        // 小李 follows the two earlier members, at index 2.
        assertEquals(2, People.row(host, GRID, "小李"));

        // With three members, the remove tile sits at index 4.
        host.item(GRID, 4).waitIdle();                                   // remove: the members but the creator
        // Only 陈教练 and 小李 are offered, since the creator cannot be removed.
        assertEquals(2, People.size(host, "activity_choose_user_listview"));
        assertEquals(0, People.row(host, "activity_choose_user_listview", "陈教练"));
        // The first checkbox belongs to row 0, which was just shown to be 陈教练.
        host.click("activity_create_group_listview_item_checkbox");
        host.click("home_title_done_layout").waitIdle();
        assertEquals(GroupInfoActivity.class, host.current().getClass());
        assertEquals(4, People.size(host, GRID));
        assertEquals(-1, People.row(host, GRID, "陈教练"));
        // With 陈教练 gone, 小李 moves up to index 1, and the grid is back to two members plus two
        // tiles.
        assertEquals(1, People.row(host, GRID, "小李"));
    }
}
