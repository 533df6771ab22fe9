/*
 * Opens the class card record as the coach. From the sports tab the coach posts a sports card for
 * 小李, and from the weight tab a weight card for 小张; each time the list row is checked afterwards.
 * The sports row's inner grid grows from its single no-card entry to two entries. The weight row's
 * text changes from 未打卡 to 60 kg, and reads 未打卡 again on yesterday's tab. Two private helpers read
 * a row's sports grid and its weight text by the row index that rowWith found.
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
import pipi.weightlimit.host.AppHost;

/** For sports and weight cards: the coach posts them for students from the card record's tabs and sees them listed. */
@RunWith(RobolectricTestRunner.class)
public class CoachSportsWeightCardsTest {

    @Test
    public void coachPostsSportsAndWeightCardsAndSeesThemByDay() {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), Coaching.CLASS);
        host.click("home_title_img").waitIdle().click("activity_class_info_card_record_layout").waitIdle();

        host.click("activity_class_add_card_info_sport_card_layout").waitIdle();
        int li = Coaching.rowWith(host, "fragment_sport_card_listview", "小李");
        assertTrue(host.screen(), li >= 0);
        assertEquals(1, sports(host, li).getAdapter().getCount());                 // only the "no card" mark
        // The image of the no-card entry opens the posting screen for this student.
        AppHost.row(sports(host, li), 0).findViewById(R.id.fragment_sports_card_items_layout_image).performClick();
        host.waitIdle();
        assertEquals("代打卡", Coaching.text(host, "home_title_text"));
        host.click("activity_class_add_card_meal_card_layout").waitIdle();         // opened on the sports tab, the meal tab still switches
        assertTrue(Coaching.visible(host, "activity_add_meal_info_edit"));
        host.click("activity_class_add_card_sport_card_layout").waitIdle();
        Coaching.tapRow(host, "activity_sports_card_gridview", 0);                 // Keep
        Coaching.tapRow(host, "activity_sports_card_gridview", 2);                 // 跑步
        host.type("activity_add_sports_card_coach_layout_edit", "坚持").click("activity_add_sports_card_coach_submit_btn").waitIdle();
        // Posting one card raises the row's grid count from 1 to 2.
        assertEquals(2, sports(host, li).getAdapter().getCount());

        host.click("activity_class_add_card_info_weight_card_layout").waitIdle();
        int zhang = Coaching.rowWith(host, "fragment_weight_card_listview", "小张");
        assertTrue(host.screen(), zhang >= 0);
        View row = Coaching.rowView(host, "fragment_weight_card_listview", zhang);
        assertEquals("未打卡", ((android.widget.TextView) row.findViewById(R.id.weight_card_fragment_listview_item_weight)).getText().toString());
        // The weight text itself takes the tap and opens the weight card screen for 小张.
        row.findViewById(R.id.weight_card_fragment_listview_item_weight).performClick();
        host.waitIdle();
        host.type("activity_add_weight_card_coach_layout_edit", "继续保持").click("activity_add_weight_card_coach_submit_btn").waitIdle();
        assertEquals("60 kg", weight(host, zhang));

        // Same one-day step as in the meal tabs: yesterday's tab is found by its M月d日 label.
        Coaching.tapText(host, "fragment_weight_card_scrollview", new SimpleDateFormat("M月d日").format(new Date(System.currentTimeMillis() - 86400000L)));
        assertEquals("未打卡", weight(host, zhang));                                  // not a card of the day before
    }

    /**
     * The row is looked up on each call instead of kept, so counts read after posting come from
     * the current list.
     */
    private static AdapterView<?> sports(AppHost host, int row) {
        return Coaching.rowView(host, "fragment_sport_card_listview", row).findViewById(R.id.sports_card_fragment_listview_item_gridview);
    }

    private static String weight(AppHost host, int row) {
        return ((android.widget.TextView) Coaching.rowView(host, "fragment_weight_card_listview", row)
                .findViewById(R.id.weight_card_fragment_listview_item_weight)).getText().toString();
    }
}
