/*
 * Posts a breakfast card for 小李 from the card record, goes back to the class chat and opens the
 * no-card reminder screen. Its grid lists the students without the chosen meal's card today: for
 * breakfast only 小张, and after the lunch tap two students. Submitting after the breakfast tap
 * sends an @ reminder into the chat.
 */
package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.host.AppHost;

/** After 小李's breakfast card, the coach reminds the students with no breakfast card today (only 小张). */
@RunWith(RobolectricTestRunner.class)
public class NoCardTest {

    @Test
    public void coachRemindsOnlyStudentsWithoutTheCard() {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), Coaching.CLASS);
        host.click("home_title_img").waitIdle().click("activity_class_info_card_record_layout").waitIdle();
        int li = Coaching.rowWith(host, "fragment_meal_card_listview", "小李");
        AdapterView<?> slots = Coaching.rowView(host, "fragment_meal_card_listview", li).findViewById(R.id.meal_ccard_fragment_listview_item_gridview);
        // The slot view comes straight from the adapter, so the tap works even when the grid is
        // not laid out yet.
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.meal_card_fragment_gridview_item_img).performClick();
        host.waitIdle();
        host.type("activity_add_meal_info_edit", "燕麦粥").type("activity_add_meal_info_coach_layout_edit", "很好");
        host.click("activity_add_meal_info_coach_submit_btn").waitIdle();
        // Two backs leave the card record and the class info and return to the chat.
        host.back().back().waitIdle();
        assertEquals(ClassChatActivity.class, host.current().getClass());

        Coaching.more(host).click("activity_group_chat_choose_hurry_meal_layout").waitIdle();
        assertEquals(1, ((AdapterView<?>) host.find("activity_class_no_card_gridview")).getAdapter().getCount());
        assertEquals(0, Coaching.rowWith(host, "activity_class_no_card_gridview", "小张"));
        host.click("activity_class_no_card_lunch");
        // After the lunch tap the grid holds two students, because neither has a lunch card today.
        assertEquals(2, ((AdapterView<?>) host.find("activity_class_no_card_gridview")).getAdapter().getCount());

        host.click("activity_class_no_card_breakfast").click("activity_class_no_card_submit").waitIdle();
        assertEquals(ClassChatActivity.class, host.current().getClass());
        // The reminder starts with @ and the student's name, so a row that contains @小张 shows the
        // reminder reached the chat.
        assertTrue(host.screen(), Coaching.rowWith(host, "activity_group_chat_listview", "@小张 一天之计在于晨") >= 0);
    }
}
