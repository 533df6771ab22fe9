/*
 * Edits the profile form from the Mine tab: name, weight, target weight, birthday, sex, status and
 * an avatar chosen in the app's image picker. After submitting, the Mine tab must show the new
 * name and the sex and weight line. The stored avatar URL must serve exactly the chosen photo's
 * bytes. Reopening the form must show the target weight and status, which the Mine tab itself does
 * not display.
 */
package pipi.weightlimit.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.UpdateUserInfoActivity;
import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.host.Gallery;
import pipi.weightlimit.imagepicker.ui.ImagesGridActivity;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /** Fields and an avatar picked with the app's own picker go to the server (upload/avatar, user/complete). */
    @Test
    public void editFieldsAndAvatar() throws Exception {
        // The photo file is obtained before the app starts; its bytes are the reference the
        // uploaded avatar is compared with.
        File photo = Gallery.photo("face");

        AppHost host = Mine.open("13800000002", "student123");
        host.click("fragment_mine_top_layout");
        assertEquals(UpdateUserInfoActivity.class, host.current().getClass());
        host.type("activity_update_user_info_name", "李小白")
                .type("activity_update_user_info_weight", "63")
                .type("activity_current_update_info_target_weight", "52");
        // The date dialog is confirmed with 保存 and nothing else, and the label must then read
        // 1995-03-12.
        host.click("activity_update_user_info_date_layout").dialog("保存");
        assertEquals("1995-03-12", Mine.text(host, "activity_update_user_info_date"));
        host.click("activity_update_user_info_sex_layout").dialog("男");
        host.click("activity_update_user_info_status_layout").dialog("苦逼加班汪");
        host.click("activity_update_user_info_head_img");
        assertEquals(ImagesGridActivity.class, host.current().getClass());
        host.item("imagepicker_grid", 1);                       // row 0 is the camera
        // waitIdle lets the upload and save finish before the screen and the user record are
        // checked.
        host.click("activity_update_user_info_submit").waitIdle();

        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("李小白", Mine.text(host, "fragment_mine_name"));
        // The age is matched as any digits because it depends on today's date; 男 and 63 come from
        // the choices made above.
        assertTrue(Mine.text(host, "fragment_mine_info").matches("性别：男/年龄：\\d+/体重：63KG"));
        // The avatar URL comes from the current-user manager, so it reflects what the app stored
        // after saving.
        String url = PiPiCurrentUserManager.getInstance().getUser().getMpiPiPiImage().getmUrl();
        try (InputStream in = new URL(url).openStream()) {
            // A byte-for-byte match proves the uploaded image is exactly the chosen file.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        // Reopening the editor is the only place to check the target weight and status.
        host.click("fragment_mine_top_layout");
        assertEquals("52", Mine.text(host, "activity_current_update_info_target_weight"));
        assertEquals("苦逼加班汪", Mine.text(host, "activity_update_user_info_status"));
    }
}
