/*
 * Runs the demo interactively. The publisher server comes up before the activity, so setup can
 * already reach it. A Console then works against that activity on UTF-8 lines from stdin. The
 * server is stopped once the console returns or anything throws.
 */
package host;

import android.app.Activity;
import android.os.Environment;

import demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.PublisherServer;

/**
 * The start (run by ./start.sh through JUnitCore, not by surefire): the publisher-server
 * stand-in on 127.0.0.1, then MainActivity under Robolectric with the console on stdin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {voice.AudioDevice.Mic.class, voice.AudioDevice.Speaker.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's log output to stdout, so SDK log lines show in the same terminal as
        // the console output.
        ShadowLog.stream = System.out;
        // Marks external storage as mounted, so code that checks the storage state sees it as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PublisherServer server = PublisherServer.start(PublisherServer.DEFAULT_PORT);
        System.out.println("publisher server on " + server.getSite());
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            new Console(main, System.out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        } finally {
            // Stopping in finally frees the port even when activity setup or the console fails.
            server.stop();
        }
    }
}
