/*
 * Opens the food library from the class chat's more panel as the coach and sends 燕麦's advice into
 * the chat. It then switches to the 肉蛋奶 category and searches by word. The search checks the order
 * of the result rows and their category text. It also checks that typing a new word clears the old
 * rows before the search key is pressed, and that a word with no match shows the no-result view.
 */
package pipi.weightlimit.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.host.AppHost;

/** The food library from the class chat: a food's advice sent into the chat, categories, a search. */
@RunWith(RobolectricTestRunner.class)
public class FoodLibraryTest {

    @Test
    public void coachBrowsesCategoriesAndSearchesFoods() {
        AppHost host = Coaching.openSession(Coaching.login(Coaching.COACH, Coaching.COACH_PWD), Coaching.CLASS);
        // more opens the panel only when it is hidden, so calling it again later works whether or
        // not the panel stayed open.
        Coaching.more(host).click("activity_group_chat_coach_materials_layout").waitIdle();
        assertEquals("资料库", Coaching.text(host, "home_title_text"));
        assertTrue(Coaching.shows(host.find("activity_food_material_framelayout"), "燕麦"));      // first category: 主食
        Coaching.tapText(host, "activity_food_material_framelayout", "燕麦");
        host.click("home_title_right_text").waitIdle();                   // 发送 on the food's page
        assertEquals(ClassChatActivity.class, host.current().getClass());
        // Sending from the food page returns to the chat with the food's advice text as a message.
        assertTrue(Coaching.shows(host.find("activity_group_chat_listview"), "早餐的好选择，饱腹感强。"));

        Coaching.more(host).click("activity_group_chat_coach_materials_layout").waitIdle();

        Coaching.tapText(host, "activity_food_material_linearlayout", "肉蛋奶");
        assertTrue(Coaching.shows(host.find("activity_food_material_framelayout"), "鸡胸肉"));
        // Switching category replaces the shown foods, so 主食's 燕麦 is gone.
        assertEquals(false, Coaching.shows(host.find("activity_food_material_framelayout"), "燕麦"));

        host.click("activity_food_material_edit").type("activity_food_material_edit", "鸡");
        host.enter("activity_food_material_edit").waitIdle();            // the keyboard's search key
        // For 鸡, 鸡蛋 is listed before 鸡胸肉, each row shows its category, and 牛奶, whose name lacks 鸡,
        // is not listed.
        assertEquals(0, Coaching.rowWith(host, "activity_food_material_listview", "鸡蛋"));
        assertEquals(1, Coaching.rowWith(host, "activity_food_material_listview", "鸡胸肉"));
        assertTrue(Coaching.shows(Coaching.rowView(host, "activity_food_material_listview", 1), "肉蛋奶"));
        assertEquals(-1, Coaching.rowWith(host, "activity_food_material_listview", "牛奶"));
        host.type("activity_food_material_edit", "鸡胸");                // a new word takes the last search's rows away
        ViewGroup rows = (ViewGroup) host.find("activity_food_material_listview");
        // Only the laid-out children are checked, since the old rows must be gone from the screen
        // itself.
        for (int i = 0; i < rows.getChildCount(); i++) assertFalse(Coaching.shows(rows.getChildAt(i), "鸡蛋"));

        host.type("activity_food_material_edit", "巧克力");
        host.enter("activity_food_material_edit").waitIdle();
        // 巧克力 matches no food, so the no-result view must be on screen.
        assertTrue(Coaching.visible(host, "activity_food_material_search_no_result"));
    }
}
