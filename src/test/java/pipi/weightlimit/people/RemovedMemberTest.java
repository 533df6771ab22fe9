/*
 * A member opens the coach group, returns to PiPi圈 and waits for the group's row. The creator,
 * logged in as a second session over HTTP, then removes this member with group/delete and must get
 * code 0. The member's list must drop the group within 15 seconds, and the coach groups list under
 * contacts must end up empty.
 */
package pipi.weightlimit.people;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RemovedMemberTest {

    /** A removed member loses the session: the creator removes this user and the group leaves its PiPi圈 and 我的教练群. */
    @Test
    public void removedMemberLosesSession() throws Exception {
        AppHost host = People.login("13800000004", "coach789");
        // The group is opened first so that it appears in this member's PiPi圈 list.
        People.openCoachGroup(host, "教练交流群");
        host.back();
        assertEquals(MainActivity.class, host.current().getClass());
        People.until(host, () -> People.row(host, "fragment_pipi_circle_listview", "教练交流群") >= 0);

        // A separate server login for the creator acts as another device while this host stays
        // signed in as the member.
        String creator = People.session("13800000001", "coach123");
        // The body names group 300, removes member 1004 and acts as user 1001, the creator; code 0
        // is the success answer.
        assertEquals(0, People.call(creator, "group/delete", "{\"group_id\":\"300\",\"members\":[{\"id\":\"1004\"}],\"user\":{\"id\":\"1001\"}}")
                .get("code").getAsInt());
        // The member's app learns of the removal on its own, so the test waits for the row to go.
        People.until(host, () -> People.row(host, "fragment_pipi_circle_listview", "教练交流群") < 0);

        People.openContacts(host);
        host.item("activity_contacts_listview", 0).waitIdle();
        // The member now belongs to no coach group.
        assertEquals(0, People.size(host, "activity_my_coach_group_listview"));
    }
}
