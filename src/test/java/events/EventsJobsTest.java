/*
 * Checks that the game's log calls reach the analytics recorders with the expected names and
 * values, whether they go through demo.SdkManager or FNSDK.invoke. mark stores how many events
 * each recorder already holds. af, fb, tt and fa then return only the events added since, so
 * events from start and init are left out when a test marks again after initSDK. Waits poll the
 * recorders, settle idles the main looper for posted work, and idleGameTimeThread runs the event
 * adapter's own looper so timed play-time events can be stepped with the clock.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.tiktok.TikTokBusinessSdk;
import com.welvaren.base.plugin.base.event.BaseEventAdapterImpl;
import com.welvaren.base.plugin.base.init.data.AppInfo;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import testenv.Game;

/** J19 and J20: the game's log calls through FN and Welvaren to BaseEventAdapterImpl and the analytics stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Game game;
    /**
     * The sizes of the four recorders at the last mark.
     */
    private int af, fb, tt, fa;

    @Before
    public void start() throws Exception {
        game = Game.start();
        // Marks right after start, so events recorded by earlier tests in the same process are
        // skipped.
        mark();
    }

    @After
    public void stop() {
        game.stop();
    }

    private void mark() {
        af = AppsFlyerLib.getInstance().recorded().size();
        fb = AppEventsLogger.recorded().size();
        tt = TikTokBusinessSdk.recorded().size();
        fa = firebase().size();
    }

    private static List<String> firebase() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).recorded();
    }

    /**
     * Each call takes a new sublist from the offset saved by mark to the current end, so it
     * includes events added since the last call.
     */
    private List<String> af() {
        List<String> all = AppsFlyerLib.getInstance().recorded();
        return all.subList(af, all.size());
    }

    private List<String> fb() {
        List<String> all = AppEventsLogger.recorded();
        return all.subList(fb, all.size());
    }

    private List<String> tt() {
        List<String> all = TikTokBusinessSdk.recorded();
        return all.subList(tt, all.size());
    }

    private List<String> fa() {
        List<String> all = firebase();
        return all.subList(fa, all.size());
    }

    /**
     * Polls until the list contains the exact line.
     */
    private static boolean await(Supplier<List<String>> list, String line) {
        return Game.await(() -> list.get().contains(line));
    }

    /**
     * Counts exact matches only. For example, role_login logged on two enters gives 2.
     */
    private static int count(List<String> list, String line) {
        int n = 0;
        for (String s : list) {
            if (s.equals(line)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Takes arguments in key/value pairs. An odd count throws on kv[i + 1], and a repeated key
     * keeps its last value.
     */
    private static String json(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o.toString();
    }

    private static String payJson(String price, String callbackInfo) throws Exception {
        return json("price", price, "productId", "gem_6", "productName", "Gems", "productDesc", "6 gems",
                "productCount", "1", "rate", "10", "coinName", "gem", "callbackInfo", callbackInfo, "uid", "u1",
                "serverId", "s1", "roleId", "r1", "roleName", "Ann", "roleLevel", "12");
    }

    /**
     * Invokes the FN pay-success API directly, with money and order id under the FN parameter
     * names.
     */
    private static void paySuccess(String money, String orderId) {
        FNParam p = new FNParam();
        p.put("hw_param_log_money", money);
        p.put("hw_param_order_id", orderId);
        FNSDK.invoke("hw_api_logPaySuccess", p);
    }

    /** Lets posted work (FN special APIs run on the UI thread) finish. */
    private static void settle() {
        // Idles five times so that work posted while idling also runs.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the play-time thread finish its due step, so the next step is posted before the clock moves on. */
    private static void idleGameTimeThread() throws Exception {
        // Reads the event adapter's private mHandler by reflection and idles that handler's
        // looper.
        Field handler = BaseEventAdapterImpl.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Handler h = (Handler) handler.get(com.welvaren.base.plugin.base.SdkManager.getInstance().getEventAdapter());
        shadowOf(h.getLooper()).idle();
    }

    @Test
    public void j19_logPayFinishReachesEverySdkAndBlocksLogPaySuccess() throws Exception {
        assertTrue(game.initSDK());
        // Marks after init so that only this purchase is counted.
        mark();
        SdkManager.logPayFinish(payJson("6", "cb-1"));
        // callbackInfo becomes the AppsFlyer order id, and the price is logged as USD revenue.
        assertTrue(await(this::af, "af_purchase {af_currency=USD, af_order_id=cb-1, af_revenue=6}"));
        assertTrue(fb().contains("purchase 6.0 USD"));
        assertTrue(tt().contains("Purchase {content_type=inapp, contents=[game 6.0 x1], currency=USD, order=cb-1, value=6.0}"));
        assertTrue(fa().contains("Purchase {currency=USD, price=6.0, value=6.0}"));
        assertTrue(Game.hasLog("FNLog2", "pay") && Game.hasLog("FNLog2", "cb-1"));

        // A pay success after a pay finish is dropped: AppsFlyer still holds one event, and FNLog2
        // never logs o-2.
        paySuccess("9", "o-2");
        settle();
        assertEquals(1, af().size());
        assertFalse(Game.hasLog("FNLog2", "o-2"));
    }

    @Test
    public void j19_logPaySuccessFirstBlocksLogPayFinish() throws Exception {
        assertTrue(game.initSDK());
        mark();
        // In the reverse order, the later logPayFinish is dropped too, with one event each in
        // AppsFlyer and Facebook.
        paySuccess("9", "o-2");
        assertTrue(await(this::af, "af_purchase {af_currency=USD, af_order_id=o-2, af_revenue=9}"));

        SdkManager.logPayFinish(payJson("6", "cb-1"));
        settle();
        assertEquals(1, af().size());
        assertEquals(1, fb().size());
    }

    @Test
    public void j20_gameLogsReachTheSdksWithTheirNamesAndValues() throws Exception {
        assertTrue(game.initSDK());
        mark();
        SdkManager.logSelectServer(json("userName", "ann", "roleId", "r1", "roleLevel", "1", "serverId", "s1"));
        SdkManager.logCreateRole(json("roleId", "r1", "roleName", "Ann", "serverId", "s1", "serverName", "One"));
        SdkManager.logRoleLevel(json("roleLevel", "20", "serverId", "s1"));
        SdkManager.tlogEvent(json("eventName", "open_shop"));
        SdkManager.logLoginFinish(json("uid", "u1", "userName", "ann"));
        SdkManager.callJava("hw_api_logFinishGuide", json("hw_param_logFinishGuide_contentId", "g7"));
        SdkManager.callJava("hw_api_logMarry", "{}");
        // Waits only for the last call, marry, and then checks the earlier events.
        assertTrue(await(this::af, "marry {}"));

        List<String> af = af();
        // One select_server call also logs server_device for the same server.
        assertTrue(af.contains("select_server {server_id=s1}"));
        assertTrue(af.contains("server_device {server_id=s1}"));
        assertTrue(af.contains("create_role {role_id=r1, role_name=Ann}"));
        // A level's event name carries the level itself, here 20.
        assertTrue(af.contains("role_level_20 {role_level=20}"));
        assertTrue(af.contains("open_shop {}"));
        assertTrue(af.contains("Finish_Guide {content_id=g7}"));
        assertTrue(fb().contains("create_role {role_id=r1, role_name=Ann}"));
        assertTrue(fa().contains("role_level_20 {role_level=20}"));
        List<String> tt = tt();
        assertTrue(tt.contains("CREATE_ROLE {role_id=r1, role_name=Ann}"));
        // TikTok gets upper-case names, and the guide's content id goes under content_id.
        assertTrue(tt.contains("COMPLETE_TUTORIAL {content_id=g7}"));
        assertTrue(Game.hasLog("FNLog2", "loginFinish"));
        // logRoleLevel also stores the level in AppInfo.
        assertEquals("20", AppInfo.getInstance().getRoleLevel());
    }

    @Test
    public void j20_installOnceRetentionByInstallDayAndOpenGameEveryStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed 2 days and 1 hour ago, that is 2 * 86,400,000 + 3,600,000 = 176,400,000 ms
        // earlier, so retention day 2 is expected.
        info.firstInstallTime = System.currentTimeMillis() - 2 * DAY - 3600 * 1000;
        assertTrue(game.initSDK());
        assertTrue(await(this::af, "open_game {}"));
        assertTrue(af().contains("install {}"));
        assertTrue(af().contains("install_retention_2 {}"));
        assertTrue(tt().contains("INSTALL_APP {}"));
        assertTrue(tt().contains("LAUNCH_APP {}"));

        // the next start of the game on the same device
        game.stop();
        game = Game.start();
        mark();
        assertTrue(game.initSDK());
        assertTrue(await(this::af, "open_game {}"));
        assertFalse(af().contains("install {}"));
        assertFalse(af().contains("install_retention_2 {}"));
    }

    @Test
    public void j20_enterGameLogsRoleLoginRetentionByRoleDayAndPlayTime() throws Exception {
        // With these settings, the test expects play-time events at 1 and 3 minutes and role
        // retention on day 1.
        game.setting("gameTime", "1-3").setting("rolePreserveQueue", "1-2");
        Context app = RuntimeEnvironment.getApplication();
        // Sets the first log time for role r1 to one day and one minute ago, so entering as r1
        // falls on role day 1.
        app.getSharedPreferences("sp_third_log", Context.MODE_PRIVATE).edit()
                .putLong("sp_first_log_time_r1", System.currentTimeMillis() - DAY - 60000).commit();
        assertTrue(game.initSDK());
        mark();
        String enter = json("uid", "u1", "roleId", "r1", "roleName", "Ann", "roleLevel", "12", "serverId", "s1", "serverName", "One");
        SdkManager.logEnterGame(enter);
        assertTrue(await(this::af, "1d_retained {}"));
        assertTrue(af().contains("role_login {role_id=r1, role_name=Ann}"));
        // Entering the game stores the role and server in AppInfo.
        assertEquals("r1", AppInfo.getInstance().getRoleId());
        assertEquals("s1", AppInfo.getInstance().getServerId());

        // A second enter logs role_login again, but 1d_retained stays at one.
        SdkManager.logEnterGame(enter);
        settle();
        assertEquals(2, count(af(), "role_login {role_id=r1, role_name=Ann}"));
        assertEquals(1, count(af(), "1d_retained {}"));

        // Advancing the main clock 1 minute gives the 1-minute event only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(await(this::af, "game_time_1minute {}"));
        assertFalse(af().contains("game_time_3minute {}"));
        idleGameTimeThread();
        // Two more minutes, 3 in all, give the 3-minute event once the play-time thread has posted
        // its next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(await(this::af, "game_time_3minute {}"));
    }
}
