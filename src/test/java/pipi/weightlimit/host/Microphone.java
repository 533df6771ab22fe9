package pipi.weightlimit.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The phone's microphone for the console: a recording the app stops leaves a short AMR clip in its output file. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), ("#!AMR\n" + System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
