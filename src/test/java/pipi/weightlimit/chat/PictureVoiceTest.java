package pipi.weightlimit.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.host.Gallery;

@RunWith(RobolectricTestRunner.class)
public class PictureVoiceTest {

    /** A picture from the gallery and a held-down voice clip are uploaded and sent (a failed upload shows); a received clip plays. */
    @Test
    public void pictureAndVoice() throws Exception {
        Gallery.photo("chat_photo");
        AppHost host = Chat.login("13800000002", "student123");
        Peer peer = new Peer("13800000003", "student456");
        Chat.open(host, "PiPi减脂营·第一期");

        host.click("activity_group_chat__more").click("activity_group_chat_choose_picture_layout");
        host.item("imagepicker_grid", 0).click("imagepicker_complete");
        Chat.until(host, () -> peer.kind(101) != null);
        byte[] picture = get(peer.kind(101).getAsJsonObject("image").get("url").getAsString());
        assertTrue(picture.length > 1000);

        // with the server out of reach the upload fails, and the row shows it as failed
        String server = System.getProperty("pipi.server");
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("pipi.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        host.click("activity_group_chat_choose_picture_layout");        // the more panel is still open
        host.item("imagepicker_grid", 0).click("imagepicker_complete");
        Chat.until(host, () -> host.screen().contains("row_send_message_status"));
        System.setProperty("pipi.server", server);

        // hold the talk button for about three seconds; the recorder writes nothing here, so a clip is put in its file
        host.click("activity_group_chat_set_mode_voice");
        View talk = host.find("activity_group_chat_press_to_speak_layout");
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        File clip = new File((String) field(host.current(), "mRecordPath"));
        byte[] amr = "#!AMR\n0123456789abcdef".getBytes("UTF-8");
        Files.write(clip.toPath(), amr);
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            host.tick();
            Thread.sleep(20);
        }
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Chat.until(host, () -> peer.kind(102) != null);
        clip.delete();
        JsonObject voice = peer.kind(102).getAsJsonObject("voice");
        assertTrue(voice.get("time").getAsInt() >= 2);
        assertArrayEquals(amr, get(voice.get("url").getAsString()));

        // a touch that the system cancels ends the recording and hides its overlay
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(View.INVISIBLE, host.find("activity_group_chat_record_layout").getVisibility());

        // a clip from the classmate shows as new and plays when tapped
        String url = voice.get("url").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        peer.voiceToClass("201", "PiPi减脂营·第一期", url, 3);
        Chat.until(host, () -> host.screen().contains("row_received_voice_hasnew"));
        host.click("row_received_voice_layout");
        // the host's player plays the clip to its end at once; the app's completion listener then stops it
        MediaPlayer player = (MediaPlayer) field(host.current(), "mMediaPlayer");
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertFalse(host.screen().contains("row_received_voice_hasnew"));
        peer.close();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static byte[] get(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
