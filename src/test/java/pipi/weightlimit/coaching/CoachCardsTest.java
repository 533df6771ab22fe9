/*
 * Walks the coach through the class's meal card record. The coach posts a breakfast card with a
 * photo and an unqualified remark for 小李, and the day tabs show it only on today. The coach then
 * opens the card to mark it qualified, send a PiPi建议 food advice as a comment and type another
 * comment. Three private helpers reach the card grid: slot finds a meal's cell in a student's row,
 * hasCard reads the cell's tag visibility, and tapSlot opens the cell and waits. Slot 0 is
 * breakfast.
 */
package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.CoachCommentCardActivity;
import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.host.Gallery;

/**
 * From the coach's side: the class's cards by day (class info -> card record), a meal card
 * with a photo posted for a student, the card listed on its day only, then reviewed, commented and analysed
 * ("PiPi建议").
 */
@RunWith(RobolectricTestRunner.class)
public class CoachCardsTest {

    @Test
    public void coachPostsForStudentSeesCardOnItsDayAndReviewsIt() throws Exception {
        // Prepares the photo the image picker later offers at position 0; this happens before
        // login starts the app.
        Gallery.photo("breakfast");
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), Coaching.CLASS);
        host.click("home_title_img").waitIdle().click("activity_class_info_card_record_layout").waitIdle();
        // li is 小李's row index in the meal card list; the assertion prints the screen dump if the
        // row is missing.
        int li = Coaching.rowWith(host, "fragment_meal_card_listview", "小李");
        assertTrue(host.screen(), li >= 0);
        // Breakfast must start empty, or the later true check would prove nothing.
        assertEquals(false, hasCard(host, li, 0));

        tapSlot(host, li, 0);                                              // 小李's empty breakfast
        assertEquals("代打卡", Coaching.text(host, "home_title_text"));
        // On the coach's posting screen the student's submit button is hidden; the coach's own
        // submit is used below.
        assertEquals(false, Coaching.visible(host, "activity_add_meal_info_submit_btn"));
        host.type("activity_add_meal_info_edit", "燕麦粥和鸡蛋");
        host.click("commit_report_item_image").dialog("相册").waitIdle();
        host.item("imagepicker_grid", 0).click("imagepicker_complete").waitIdle();
        host.click("activity_add_meal_info_unqualified_layout").type("activity_add_meal_info_coach_layout_edit", "鸡蛋只吃一个");
        host.click("activity_add_meal_info_coach_submit_btn").waitIdle();
        assertEquals("提交成功", host.toast());
        // Only slot 0 fills while slot 1 stays empty, so the card went to breakfast and not to
        // another meal.
        assertEquals(true, hasCard(host, li, 0));
        assertEquals(false, hasCard(host, li, 1));

        long day = 86400000L;
        // Day tabs are matched by exact text in the M月d日 form, and subtracting 86400000 ms (24 ×
        // 3600 × 1000, one day) selects yesterday's tab.
        Coaching.tapText(host, "fragment_meal_card_scrollview", new SimpleDateFormat("M月d日").format(new Date(System.currentTimeMillis() - day)));
        assertEquals(false, hasCard(host, li, 0));                         // a card outside the chosen day is not listed
        Coaching.tapText(host, "fragment_meal_card_scrollview", new SimpleDateFormat("M月d日").format(new Date()));
        assertEquals(true, hasCard(host, li, 0));

        tapSlot(host, li, 0);
        assertEquals(CoachCommentCardActivity.class, host.current().getClass());
        assertEquals("早餐卡", Coaching.text(host, "home_title_text"));
        assertTrue(Coaching.visible(host, "activity_comment_food_card_qualified_layout"));
        assertEquals(false, Coaching.visible(host, "activity_comment_food_card_weight_weight"));   // a meal card
        assertEquals("附加信息：燕麦粥和鸡蛋", Coaching.text(host, "activity_comment_food_card_food_info"));
        // One photo from the picker and one comment, the remark typed when the card was posted.
        assertEquals(1, ((AdapterView<?>) host.find("activity_comment_food_card_gridview")).getAdapter().getCount());
        assertEquals(1, ((AdapterView<?>) host.find("activity_comment_food_card_listview")).getAdapter().getCount());
        assertTrue(Coaching.shows(host.find("activity_comment_food_card_listview"), "鸡蛋只吃一个"));

        host.click("activity_comment_food_card_qualified_layout");
        // The card is marked qualified first, then a long press on the food text brings up the
        // PiPi建议 choice.
        host.longClick("activity_comment_food_card_food_info", -1);
        host.dialog("PiPi建议").waitIdle();
        String sheet = host.screen();
        // The sheet lists the food words found in the card text 燕麦粥和鸡蛋, so both 燕麦 and 鸡蛋 must
        // appear.
        assertTrue(sheet, sheet.contains("燕麦") && sheet.contains("鸡蛋"));  // food words found in the text
        host.dialog("燕麦").waitIdle();                                     // the food's page, whose script gives its advice
        assertEquals("燕麦", Coaching.text(host, "home_title_text"));
        host.click("home_title_right_text").waitIdle();                     // 发送: the advice is sent as the comment
        // Sending leaves the card, so the slot is opened again to read the new comment.
        tapSlot(host, li, 0);
        assertTrue(Coaching.shows(host.find("activity_comment_food_card_listview"), "早餐的好选择，饱腹感强。"));

        host.click("activity_comment_food_card_qualified_layout").type("activity_comment_food_card_edit", "搭配不错");
        host.click("activity_comment_food_card_submit_layout").waitIdle();
        tapSlot(host, li, 0);
        // Three comments: the posting remark, the sent advice and 搭配不错.
        assertEquals(3, ((AdapterView<?>) host.find("activity_comment_food_card_listview")).getAdapter().getCount());
        assertTrue(Coaching.shows(host.find("activity_comment_food_card_listview"), "搭配不错"));
    }

    /**
     * Finds the row's inner meal grid by id and returns the cell at the meal index through
     * AppHost.row.
     */
    private static View slot(AppHost host, int row, int meal) {
        AdapterView<?> grid = Coaching.rowView(host, "fragment_meal_card_listview", row)
                .findViewById(R.id.meal_ccard_fragment_listview_item_gridview);
        return AppHost.row(grid, meal);
    }

    /** A filled slot carries the card's tag (its review mark). */
    private static boolean hasCard(AppHost host, int row, int meal) {
        // A hidden or gone tag both count as no card.
        return slot(host, row, meal).findViewById(R.id.meal_card_fragment_gridview_item_tag).getVisibility() == View.VISIBLE;
    }

    /**
     * performClick runs the cell's listener directly, and waitIdle lets the opened screen settle
     * before callers read it.
     */
    private static void tapSlot(AppHost host, int row, int meal) {
        slot(host, row, meal).findViewById(R.id.meal_card_fragment_gridview_item_img).performClick();
        host.waitIdle();
    }
}
