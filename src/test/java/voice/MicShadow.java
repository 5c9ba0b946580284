package voice;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The device's microphone for MediaRecorder under Robolectric (whose shadow writes nothing):
 * stop() writes the recording to the output path as AMR-NB silence, one no-data frame per 20 ms.
 */
@Implements(MediaRecorder.class)
public class MicShadow extends ShadowMediaRecorder {
    private long began;

    @Override
    @Implementation
    protected void start() {
        super.start();
        began = SystemClock.elapsedRealtime();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        byte[] frames = new byte[(int) ((SystemClock.elapsedRealtime() - began) / 20)];
        Arrays.fill(frames, (byte) 0x7C);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes());
            out.write(frames);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
