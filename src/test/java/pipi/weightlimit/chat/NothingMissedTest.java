package pipi.weightlimit.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NothingMissedTest {

    /** Live messages show also when the offline fetch on connect found nothing waiting (customer service has none). */
    @Test
    public void liveMessageAfterEmptyOfflineFetch() throws Exception {
        AppHost host = Chat.login("13800000000", "secy123");
        host.waitIdle();
        Peer student = new Peer("13800000002", "student123");
        student.sayToUser("1000", "请问怎么报名");
        Chat.tab(host, "小李");
        assertEquals("1", Chat.unread(host, "小李"));
        student.close();
    }
}
