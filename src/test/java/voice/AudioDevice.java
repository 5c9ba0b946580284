package voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The device's microphone and speaker under Robolectric, for the tests and the console
 * (@Config(shadows = {AudioDevice.Mic.class, AudioDevice.Speaker.class})).
 */
public class AudioDevice {

    /** Robolectric's recorder writes nothing: stop() writes AMR-NB silence, one no-data frame per 20 ms. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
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

    /** Plays a file for 20 ms per AMR frame; a missing file fails as on a device. */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void setDataSource(String path) throws IOException {
            File file = new File(path);
            if (!file.isFile()) {
                throw new IOException("no file " + path);
            }
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) Math.max(0, file.length() - 6) * 20, 0));
            super.setDataSource(path);
        }
    }
}
