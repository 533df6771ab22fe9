/*
 * Edits the signature from the Mine tab. The editor must open holding the current text. After
 * submitting, the app must return to MainActivity and show the new signature.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.EditAutographActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /** The signature is edited from the Mine tab, saved on the server and shown. */
    @Test
    public void editSignature() {
        AppHost host = Mine.open("13800000002", "student123");
        host.click("fragment_mine_sign_layout");
        assertEquals(EditAutographActivity.class, host.current().getClass());
        // The editor opens prefilled with the seed account's current signature.
        assertEquals("第二次参营", Mine.text(host, "activity_edit_autograph_edittext"));
        // waitIdle lets the save request finish before the return and the new text are checked.
        host.type("activity_edit_autograph_edittext", "今天也要打卡").click("activity_edit_autograph_submit").waitIdle();
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("今天也要打卡", Mine.text(host, "fragment_mine_autograph"));
    }
}
