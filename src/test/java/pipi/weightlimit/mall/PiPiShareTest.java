package pipi.weightlimit.mall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.PiPiWebViewActivity;
import pipi.weightlimit.activity.SessionListActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PiPiShareTest {

    /**
     * A page shared "to PiPi" (its script hands the app its share data) goes through the session picker into
     * the chosen chat as a link message; the link opens the page, and from there it is shared to WeChat.
     */
    @Test
    public void pageSharedToPiPiArrivesInChosenChat() {
        AppHost host = Mall.open("13800000002", "student123");
        host.click("activity_main_tab_circle").waitIdle();
        host.item("fragment_pipi_circle_listview",
                Mall.row(host, "fragment_pipi_circle_listview", "fragment_pipi_circle_listview_item_name", "PiPi减脂营·第一期")).waitIdle();
        host.click("activity_group_chat__more").click("activity_group_chat_student_file_layout").waitIdle();
        assertEquals(PiPiWebViewActivity.class, host.current().getClass());
        assertEquals("kaiqun/studentmain", Mall.text(host, "home_title_text"));     // the page's title
        host.click("home_title_img").click("share_pipi_btn");
        assertEquals(SessionListActivity.class, host.current().getClass());

        host.item("activity_session_list_listview", Mall.row(host, "activity_session_list_listview",
                "activity_session_list_listview_item_layout_name", "PiPi减脂营·体验期")).dialog("确定").waitIdle();
        assertEquals(ClassChatActivity.class, host.current().getClass());
        assertEquals("class200", host.current().getIntent().getStringExtra("session_id"));
        assertEquals("kaiqun/studentmain", Mall.text(host, "row_send_web_link_title"));

        host.click("row_send_web_link_layout").waitIdle();
        assertEquals(PiPiWebViewActivity.class, host.current().getClass());
        host.click("home_title_img").click("share_wx_btn").waitIdle();
        assertEquals("分享成功", host.toast());
    }
}
