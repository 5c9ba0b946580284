package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import host.Console;
import layaair.game.browser.ConchJNI;
import layaair.game.conch.LayaConch5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

/** J1, J3, J4, J5, J6: the start and the bridge calls of demo.SdkManager, read from the LayaAir stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private MainActivity activity;
    private int seen;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        seen = ConchJNI.lines().size();
    }

    /** Lines that reached JS since the last call. */
    private List<String> js() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = ConchJNI.lines();
        List<String> fresh = lines.subList(Math.min(seen, lines.size()), lines.size());
        seen = lines.size();
        return fresh;
    }

    private static JSONObject arg(String line) throws Exception {
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
    }

    @Test
    public void j1_consoleAnswersJsCallsOnTheStartedActivity() throws Exception {
        assertEquals(activity, SdkManager.mMainActivity);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Console(activity, new PrintStream(out, true)).run(new BufferedReader(new StringReader("getSavePath\nnoSuchCall x\n")));
        assertTrue(out.toString(), out.toString().contains("RunJS window.nativeCallJS(\"getSavePathBack\""));
        assertTrue(out.toString().contains("no JS method noSuchCall"));
    }

    @Test
    public void j3_platformInfoCarriesFnIdsAndNoDeviceIdBeforeInit() throws Exception {
        SdkManager.getPlatformInfo();
        List<String> lines = js();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("RunJS window.nativeCallJS(\"getPlatformInfoBack\","));
        JSONObject info = arg(lines.get(0));
        assertEquals("1000", info.getString("fngid"));
        assertEquals("11", info.getString("SYChannel"));
        assertEquals("android", info.getString("DeviceType"));
        assertTrue(info.has("NetworkName"));
        assertFalse(info.has("DeviceId"));
    }

    @Test
    public void j4_bridgeSamples() throws Exception {
        SdkManager.getSavePath();
        assertTrue(arg(js().get(0)).getString("PhotoSavePath").endsWith("DCIM"));

        SdkManager.showCustomPreview("on");
        assertTrue(LayaConch5.showCustomPreview);
        SdkManager.showCustomPreview("off");
        assertFalse(LayaConch5.showCustomPreview);

        SdkManager.layaLog("hello laya");
        assertEquals("hello laya", ShadowLog.getLogsForTag("layaLog").get(0).msg);

        SdkManager.showTips("loading 50%");
        assertTrue(js().get(0).startsWith("CallBackToJS SdkManager.testAsyncCallback"));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof SplashDialog && tips.isShowing());
        TextView text = (TextView) ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("loading 50%", text.getText().toString());

        SdkManager.testAsyncCallback("{\"value\":\"ping\"}");
        assertEquals("Hello JS!", arg(js().get(0)).getString("value"));

        new SdkManager().openURL("https://example.org/page");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        new SdkManager().openURL("https://example.org/page");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://example.org/page"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void j5_callJavaWithAnUnsupportedNameLogsAndInvokesNothing() {
        SdkManager.callJava("hw_api_noSuchApi", "{\"a\":\"1\"}");
        assertTrue(js().isEmpty());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSBridge")) {
            logged |= item.type == Log.ERROR && item.msg.equals("calljava>不支持：hw_api_noSuchApi");
        }
        assertTrue(logged);
    }

    @Test
    public void j6_rebootOnlyWhenSupported() {
        SdkManager.reboot();
        assertTrue(js().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
