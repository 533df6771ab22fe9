/*
 * Checks that the mall's service image opens the one-to-one chat with customer service. The chat's
 * session id is user1000, and its title is PiPi小秘书.
 */
package pipi.weightlimit.mall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    /** The mall's service button opens the 1:1 chat with customer service (PiPi小秘书, id 1000). */
    @Test
    public void serviceButtonOpensChatWithCustomerService() {
        AppHost host = Mall.open("13800000002", "student123");
        host.click("fragment_mall_service_imageview").waitIdle();
        assertEquals(ClassChatActivity.class, host.current().getClass());
        // The session id puts the prefix user before the customer service id 1000.
        assertEquals("user1000", host.current().getIntent().getStringExtra("session_id"));
        assertEquals("PiPi小秘书", Mall.text(host, "home_title_text"));
    }
}
