/*
 * Tests demo.SdkManager, the bridge the game calls from JS, on a freshly started game. The tests
 * cover Console dispatch, platform info after init, a set of sample bridge calls, callJava with an
 * unknown name, and reboot. The JS answers are read back as recorded lines through game.js() and
 * game.awaitJs, and their JSON part is parsed with arg.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import host.Console;
import layaair.game.conch.LayaConch5;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import testenv.Game;

/** J1, J3, J4, J5, J6: the start and the bridge calls of demo.SdkManager, read from the LayaAir stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() {
        game.stop();
    }

    /**
     * Takes the text from the first '{' to the last '}' of a recorded line, so the call text
     * around the JSON is dropped. A line with no braces throws, because indexOf returns -1.
     */
    private static JSONObject arg(String line) throws Exception {
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
    }

    @Test
    public void j1_consoleAnswersJsCallsOnTheStartedActivity() throws Exception {
        // Game.start leaves the started activity in the bridge's mMainActivity.
        assertEquals(game.activity, SdkManager.mMainActivity);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Two console lines are run. The known call produces one JS answer, and the unknown name
        // only prints "no JS method".
        new Console(game.activity, new PrintStream(out, true))
                .run(new BufferedReader(new StringReader("getSavePath\nnoSuchCall x\n")));
        assertTrue(game.js().get(0).startsWith("RunJS window.nativeCallJS(\"getSavePathBack\","));
        assertTrue(out.toString().contains("no JS method noSuchCall"));
    }

    @Test
    public void j3_platformInfoAfterInit() throws Exception {
        // Platform info is asked for only after init has succeeded. fngid and SYChannel must equal
        // the values the game's setup provides.
        assertTrue(game.initSDK());
        SdkManager.getPlatformInfo();
        JSONObject info = arg(game.awaitJs("getPlatformInfoBack"));
        assertFalse(info.getString("DeviceId").isEmpty());
        assertEquals("1000", info.getString("fngid"));
        assertEquals("11", info.getString("SYChannel"));
        assertEquals("android", info.getString("DeviceType"));
        assertTrue(info.has("DeviceName") && info.has("NetworkName") && info.has("FNChannel"));
    }

    @Test
    public void j4_bridgeSamples() throws Exception {
        SdkManager.getSavePath();
        assertTrue(arg(game.js().get(0)).getString("PhotoSavePath").endsWith("DCIM"));

        // "on" and "off" set and clear the static LayaConch5 flag.
        SdkManager.showCustomPreview("on");
        assertTrue(LayaConch5.showCustomPreview);
        SdkManager.showCustomPreview("off");
        assertFalse(LayaConch5.showCustomPreview);

        SdkManager.layaLog("hello laya");
        assertTrue(Game.hasLog("layaLog", "hello laya"));

        // showTips answers JS with a testAsyncCallback call and shows a SplashDialog. The first
        // child of its content view is the TextView holding the tip.
        SdkManager.showTips("loading 50%");
        assertTrue(game.js().get(0).startsWith("CallBackToJS SdkManager.testAsyncCallback"));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof SplashDialog && tips.isShowing());
        TextView text = (TextView) ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("loading 50%", text.getText().toString());

        // The answer's value is "Hello JS!", not the "ping" that was sent.
        SdkManager.testAsyncCallback("{\"value\":\"ping\"}");
        assertEquals("Hello JS!", arg(game.js().get(0)).getString("value"));

        // openURL starts ACTION_VIEW only when something resolves it
        new SdkManager().openURL("https://example.org/page");
        game.js();
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        // Registers a resolver for exactly this VIEW intent. After that, openURL starts an
        // activity whose data is the URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")), browser);
        new SdkManager().openURL("https://example.org/page");
        game.js();
        assertEquals(Uri.parse("https://example.org/page"), shadowOf(game.activity).getNextStartedActivity().getData());
    }

    @Test
    public void j5_callJavaWithAnUnsupportedNameLogsAndInvokesNothing() {
        // An unsupported callJava name answers nothing to JS and only writes a JSBridge log line
        // naming it.
        SdkManager.callJava("hw_api_noSuchApi", "{\"a\":\"1\"}");
        assertTrue(game.js().isEmpty());
        assertTrue(Game.hasLog("JSBridge", "calljava>不支持：hw_api_noSuchApi"));
    }

    @Test
    public void j6_rebootRestartsTheGameWhenSupported() {
        assertTrue(game.initSDK());
        // reboot is reported as supported only after init.
        assertTrue(com.lanvelor.fnsdk.lib.sdk.FNSDK.isSupport("reboot"));
        SdkManager.reboot();
        game.js();
        Intent restart = shadowOf(game.activity).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart targets MainActivity with FLAG_ACTIVITY_CLEAR_TASK, and the current activity
        // finishes.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(game.activity.isFinishing());
    }
}
