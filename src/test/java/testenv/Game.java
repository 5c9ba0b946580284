package testenv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvelor.fnsdk.lib.sdk.FNBack;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.lanvelor.fnsdk.platform.FNSpecialAdapterHW;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.protocol.ProtocolDialogHelper;
import com.welvaren.utils.http.HttpHelper;

import demo.MainActivity;
import demo.SdkManager;
import layaair.game.browser.ConchJNI;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.PublisherServer;

/**
 * The shared test helper: a fresh game start against the publisher stand-in on a free port.
 * Use from a Robolectric test: Game g = Game.start(); ... g.initSDK(); ... g.stop() in @After.
 */
public class Game {
    public static final long TIMEOUT_MS = 10000;

    public final PublisherServer server;
    public MainActivity activity;
    private final List<String> settings = new ArrayList<String>();
    // the newest JS line already handed out (the engine keeps only its last 200 lines, so no index)
    private String seenJs;

    private Game(PublisherServer server) {
        this.server = server;
    }

    /** Starts the stand-in, points the site setting at it and creates MainActivity (not yet inited). */
    public static Game start() throws Exception {
        Game game = new Game(PublisherServer.start(0));
        game.setting("siteUrl", game.server.getSite());
        // a new process: no log lines yet and the bridge's flags cleared
        ShadowLog.clear();
        SdkManager._sdkInit = false;
        SdkManager._sdkLoginCall = false;
        SdkManager.isSwitching = false;
        // no login adapter or base hub yet (the last test's hold its views, saved users, user, event
        // and pay state), no last tap for the double-tap guard (the clock starts again in each
        // test) and the one-shot purchase-log flags cleared
        BaseLoginAdapterImpl.getInstance().release();
        reset(BaseLoginAdapterImpl.class, "sInstance", null);
        reset(BaseLoginAdapterImpl.class, "sLastClickTime", 0L);
        reset(com.welvaren.base.plugin.base.SdkManager.class, "sInstance", null);
        reset(FNSpecialAdapterHW.class, "isUseLogPaySuc", false);
        reset(FNSpecialAdapterHW.class, "isUseLogPayFinish", false);
        game.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the player agreed to the terms on an earlier run (J11 tests clear it)
        ProtocolDialogHelper.setAgreed(game.activity, true);
        game.js();
        return game;
    }

    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Overrides a key of the app's local config (welvaren_config.properties) until stop(). */
    public Game setting(String key, String value) {
        System.setProperty("welvaren." + key, value);
        settings.add(key);
        return this;
    }

    /** JS calls initSDK; waits for the FN answer. True when init succeeded (code 1). */
    public boolean initSDK() {
        SdkManager.initSDK();
        await(() -> hasLog("fytest", "初始化成功") || hasLog("fytest", "初始化失败"));
        return hasLog("fytest", "初始化成功");
    }

    /** The answer of an FN call (FNSDK.invoke with an FNBack), or null when none came in time. */
    public Answer invoke(String name, FNParam param) {
        final Answer answer = new Answer();
        FNSDK.invoke(name, param == null ? new FNParam() : param, new FNBack() {
            @Override
            public void onBack(int code, String msg, FNParam p) {
                answer.code = code;
                answer.msg = msg;
                answer.param = p;
                answer.done = true;
            }
        });
        return await(() -> answer.done) ? answer : null;
    }

    public static class Answer {
        public int code;
        public String msg;
        public FNParam param;
        volatile boolean done;
    }

    /** Lines that reached JS (RunJS / CallBackToJS) since the last call, after idling. */
    public List<String> js() {
        List<String> fresh = unseenJs();
        if (!fresh.isEmpty()) {
            seenJs = fresh.get(fresh.size() - 1);
        }
        return fresh;
    }

    private List<String> unseenJs() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = ConchJNI.lines();
        int from = lines.size();
        while (from > 0 && lines.get(from - 1) != seenJs) {
            from--;
        }
        return new ArrayList<String>(lines.subList(from, lines.size()));
    }

    /** Waits (idling the main looper) for a JS line "window.nativeCallJS("fun",...)"; returns it or null. Later lines stay unseen. */
    public String awaitJs(final String fun) {
        final String[] found = new String[1];
        await(() -> {
            for (String line : unseenJs()) {
                seenJs = line;
                if (line.contains("nativeCallJS(\"" + fun + "\"")) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether a log line of tag containing text was written in this test. */
    public static boolean hasLog(String tag, String text) {
        return countLog(tag, text) > 0;
    }

    public static int countLog(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** Idles the main looper until cond holds; false after TIMEOUT_MS. */
    public static boolean await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Stops the stand-in and clears the settings; a request still out is let end in this test. */
    public void stop() {
        server.stop();
        try {
            Field f = HttpHelper.class.getDeclaredField("executor");
            f.setAccessible(true);
            ThreadPoolExecutor http = (ThreadPoolExecutor) f.get(null);
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (http.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String key : settings) {
            System.clearProperty("welvaren." + key);
        }
    }
}
