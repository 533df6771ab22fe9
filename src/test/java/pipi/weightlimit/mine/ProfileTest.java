/*
 * Logs in as the coach account and checks the Mine tab's title, name, signature and the sex, age
 * and weight line. It also checks that the star row has five children and that the aptitude
 * section is visible.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The Mine tab shows the coach's profile, figures and star rating. */
    @Test
    public void mineTabShowsOwnProfile() {
        AppHost host = Mine.open("13800000001", "coach123");
        assertEquals("个人中心", Mine.text(host, "home_title_text"));
        assertEquals("王教练", Mine.text(host, "fragment_mine_name"));
        assertEquals("管住嘴，迈开腿", Mine.text(host, "fragment_mine_autograph"));
        // The age is computed from the seed birthday at run time, so the expected line stays right
        // as years pass.
        assertEquals("性别：男/年龄：" + age("1988-05-20") + "/体重：75KG", Mine.text(host, "fragment_mine_info"));
        // The rating is checked as five child views inside the star layout.
        assertEquals(5, ((LinearLayout) host.find("fragment_mine_star")).getChildCount());
        assertEquals(View.VISIBLE, host.find("frgamnt_mine_aptitude_layout").getVisibility());
    }

    /**
     * Period.getYears counts only completed years, so before this year's birthday the age is one
     * less than the plain difference of years.
     */
    private static int age(String birthday) {
        return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
    }
}
