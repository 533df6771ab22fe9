/*
 * Opens the journey list from the Mine tab for a student account and checks the title. It checks
 * the list has exactly two rows, the two class names in order, and reads each name by building its
 * row view from the adapter.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.MyPiPiJourneyActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class JourneyTest {

    /** My PiPi journey lists the classes the user took part in (user/course). */
    @Test
    public void journeyListsOwnClasses() {
        AppHost host = Mine.open("13800000003", "student456");
        // The layout id is spelled as the app defines it; waitIdle lets the list load before it is
        // read.
        host.click("frgamnt_mine_pipi_journey_layout").waitIdle();
        assertEquals(MyPiPiJourneyActivity.class, host.current().getClass());
        assertEquals("我的PiPi历程", Mine.text(host, "home_title_text"));
        ListView list = (ListView) host.find("activity_my_pipi_journey_listview");
        // The seed account took part in exactly two classes, first and second listed in that
        // order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PiPi减脂营·第一期", name(list, 0));
        assertEquals("PiPi减脂营·第二期", name(list, 1));
    }

    /**
     * Builds the row through the adapter with no recycled view, so the text is read even when the
     * row is not on screen.
     */
    private static String name(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.activity_my_journey_listview_item_name)).getText().toString();
    }
}
