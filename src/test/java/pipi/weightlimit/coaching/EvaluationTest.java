package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.PiPiEvaluationActivity;
import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.host.Browser;

/**
 * In the consultation under way with 小张 (seed), the coach sends the evaluation link ("发送评测"); the student
 * opens it, gives sex, birthday, height and weight and gets the report page, which goes back to that chat; skipping
 * the questions leads to the free consultation chat.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    @Test
    public void studentEvaluatesAndOpensFreeConsultation() throws Exception {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), "免费咨询-小张");
        assertTrue(host.screen(), Coaching.visible(Coaching.more(host), "activity_group_chat_group_evaluation_consultant_layout"));
        host.click("activity_group_chat_group_evaluation_consultant_layout").dialog("确定").waitIdle();
        Coaching.relogin(host, "13800000003", "student456");
        Coaching.openSession(host, "免费咨询");
        int link = Coaching.rowWith(host, "activity_group_chat_listview", "测一测");
        assertTrue(host.screen(), link >= 0);
        Coaching.rowView(host, "activity_group_chat_listview", link).findViewById(R.id.row_received_web_link_layout).performClick();
        host.waitIdle();

        host.click("activity_choose_sex_girl").click("activity_choose_sex_commit_layout").waitIdle();
        host.click("activity_choose_info_birthday").dialog("确定");          // the wheels open at 1985-01-01, 165cm, 65kg
        host.click("activity_choose_info_height").dialog("确定");
        host.click("activity_choose_info_weight").dialog("确定");
        host.click("activity_choose_info_commit_layout").waitIdle();
        assertEquals(PiPiEvaluationActivity.class, host.current().getClass());
        String html = Browser.page((WebView) host.find("activity_pipi_webivew_webview"));
        assertTrue(html, html.contains("身高 165 cm，体重 65 kg") && html.contains("BMI：23.9"));

        host.link("免费咨询");                       // "免费咨询" on the report: the student has a consultant, so the report goes to the chat
        host.waitIdle();
        assertEquals(ClassChatActivity.class, host.current().getClass());
        assertTrue(host.screen(), Coaching.rowWith(host, "activity_group_chat_listview", "评估报告") >= 0);

        link = Coaching.rowWith(host, "activity_group_chat_listview", "测一测");   // skipping the questions: the free consultation
        Coaching.rowView(host, "activity_group_chat_listview", link).findViewById(R.id.row_received_web_link_layout).performClick();
        host.waitIdle().click("activity_choose_sex_jump_layout").waitIdle();
        String server = System.getProperty("pipi.server");   // first with the server out of reach: the wait ends, and the chat closes
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("pipi.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        host.link("免费咨询").waitIdle();
        host.until(30, () -> host.openDialog() == null);
        host.back();
        System.setProperty("pipi.server", server);
        Coaching.rowView(host, "activity_group_chat_listview", link).findViewById(R.id.row_received_web_link_layout).performClick();
        host.waitIdle().click("activity_choose_sex_jump_layout").waitIdle();
        host.link("免费咨询").waitIdle();
        assertEquals(ClassChatActivity.class, host.current().getClass());
        assertEquals("免费咨询", Coaching.text(host, "home_title_text"));
    }
}
