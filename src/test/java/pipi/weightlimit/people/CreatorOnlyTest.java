package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.GroupInfoActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CreatorOnlyTest {

    /** Only the creator removes members: a member gets no remove tile, and the server refuses group/delete from one. */
    @Test
    public void memberCannotRemove() throws Exception {
        String member = People.session("13800000004", "coach789");
        assertEquals(403, People.call(member, "group/delete", "{\"group_id\":\"300\",\"members\":[{\"id\":\"1001\"}],\"user\":{\"id\":\"1004\"}}")
                .get("code").getAsInt());

        AppHost host = People.login("13800000004", "coach789");
        People.openCoachGroup(host, "教练交流群");
        host.click("home_title_img").waitIdle();
        assertEquals(GroupInfoActivity.class, host.current().getClass());
        assertEquals(3, People.size(host, "activity_group_info_gridview"));   // 王教练, 陈教练, add tile
    }
}
