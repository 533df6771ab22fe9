/*
 * Drives the app as a student through the class chat. It checks that the add panel offers meal
 * cards but not the coach's notice or hurry actions, then posts a lunch card with text and a
 * gallery photo. It checks the card's chat row, its single thumbnail and its detail screen. It
 * then posts a running sports card once while the server address points at a closed port, waits
 * for the dialog to go, and posts again against the real server. Last, it checks that the notice
 * and class info screens lack coach controls.
 */
package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.host.Gallery;

/**
 * As a student: a lunch card with a photo from the gallery, then a sports card, posted from the class chat.
 * Also the student's side of "a student and a coach see different actions".
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCardTest {

    @Test
    public void studentPostsCardsWithPhotoAndHasNoCoachActions() throws Exception {
        Gallery.photo("lunch");
        AppHost host = Coaching.openSession(Coaching.login(Coaching.STUDENT, Coaching.STUDENT_PWD), Coaching.CLASS);
        Coaching.more(host);
        assertTrue(Coaching.visible(host, "activity_group_chat_choose_add_meal_layout"));
        assertEquals(false, Coaching.visible(host, "activity_group_chat_choose_send_notification_layout"));
        assertEquals(false, Coaching.visible(host, "activity_group_chat_choose_hurry_meal_layout"));

        host.click("activity_group_chat_choose_add_meal_layout").waitIdle();
        assertEquals("打卡", Coaching.text(host, "home_title_text"));
        assertEquals(false, Coaching.visible(host, "activity_add_meal_info_coach_submit_btn"));
        host.click("activity_add_meal_lunch_checkbox").type("activity_add_meal_info_edit", "糙米饭和清炒西兰花");
        // Tapping the photo slot opens a chooser; picking the album option leads to the image
        // picker grid clicked next.
        host.click("commit_report_item_image").dialog("相册").waitIdle();
        host.item("imagepicker_grid", 0).click("imagepicker_complete").waitIdle();
        host.click("activity_add_meal_info_submit_btn").waitIdle();

        // A negative row means no chat row holds this text; the screen dump then becomes the
        // failure message.
        int row = Coaching.rowWith(host, "activity_group_chat_listview", "午餐卡");
        assertTrue(host.screen(), row >= 0);
        View card = Coaching.rowView(host, "activity_group_chat_listview", row);
        assertTrue(Coaching.shows(card, "糙米饭和清炒西兰花"));
        AdapterView<?> photos = card.findViewById(pipi.weightlimit.R.id.row_send_add_meal_gridview);
        assertEquals(1, photos.getAdapter().getCount());     // the thumbnail the server made of the photo
        card.findViewById(pipi.weightlimit.R.id.row_sent_add_meal_layout).performClick();
        host.waitIdle();                                      // the student's own meal card: no verdict, no weight fields
        assertEquals("午餐卡", Coaching.text(host, "home_title_text"));
        assertEquals(false, Coaching.visible(host, "activity_comment_food_card_qualified_layout"));
        assertEquals(false, Coaching.visible(host, "activity_comment_food_card_weight_weight"));
        host.back();

        Coaching.more(host).click("activity_group_chat_choose_add_meal_layout").waitIdle();
        host.click("activity_class_add_card_sport_card_layout");
        Coaching.tapRow(host, "activity_sports_card_gridview", 2);    // 跑步
        String server = System.getProperty("pipi.server");          // first with the server out of reach: the wait ends
        // Port 0 lets the system pick a free port; closing the socket at the end of this block
        // leaves the address pointing at a port nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("pipi.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        host.click("activity_sports_card_submit_btn");
        // Fails with a screen dump if the submit's dialog is still open after 30 seconds.
        host.until(30, () -> host.openDialog() == null);
        System.setProperty("pipi.server", server);
        // Submits again, now with the saved server address restored.
        host.click("activity_sports_card_submit_btn").waitIdle();
        row = Coaching.rowWith(host, "activity_group_chat_listview", "跑步");
        assertTrue(host.screen(), row >= 0);

        host.click("activity_group_chat_notice_more").waitIdle();
        assertEquals(false, Coaching.visible(host, "home_title_img"));      // no "send a notice" for students
        // back leaves the notice screen; the title image then opens the class info screen, where
        // the card record layout must stay hidden.
        host.back().click("home_title_img").waitIdle();
        assertEquals(false, Coaching.visible(host, "activity_class_info_card_record_layout"));
    }
}
