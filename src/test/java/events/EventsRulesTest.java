/*
 * Checks the smaller rules behind the game's logging, as seen in the AppsFlyer recorder: which
 * role levels are logged, with the default list and with levelQueue "uk"; that server_device is
 * sent only for the first server; that logs are refused when init fails; and which install
 * retention days are logged when installPreserveQueue is empty. af returns only the events after
 * the offset in seen, which each test sets before or after init as its case needs.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.appsflyer.AppsFlyerLib;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testenv.Game;

/** The rules J20 rests on: the level list, the once-only server event, the default retention days. */
@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {
    private Game game;
    /**
     * The recorder size at the last mark. af returns the events after it.
     */
    private int seen;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() {
        game.stop();
    }

    private List<String> af() {
        List<String> all = AppsFlyerLib.getInstance().recorded();
        return all.subList(seen, all.size());
    }

    /**
     * Marks after a successful init, so the events logged during init are left out.
     */
    private void initAndMark() {
        assertTrue(game.initSDK());
        seen = AppsFlyerLib.getInstance().recorded().size();
    }

    private static String level(String level) throws Exception {
        return new JSONObject().put("roleLevel", level).put("serverId", "s1").toString();
    }

    @Test
    public void onlyListedLevelsAreLogged() throws Exception {
        initAndMark();
        SdkManager.logRoleLevel(level("15"));
        SdkManager.logRoleLevel(level("30"));
        assertTrue(Game.await(() -> af().contains("role_level_30 {role_level=30}")));
        assertFalse(af().contains("role_level_15 {role_level=15}"));
    }

    @Test
    public void ukLevelListLogsEveryLevel() throws Exception {
        // With levelQueue set to "uk", level 15 is logged too.
        game.setting("levelQueue", "uk");
        initAndMark();
        SdkManager.logRoleLevel(level("15"));
        assertTrue(Game.await(() -> af().contains("role_level_15 {role_level=15}")));
    }

    @Test
    public void serverDeviceEventOnlyOnce() throws Exception {
        initAndMark();
        String select = new JSONObject().put("userName", "ann").put("roleId", "r1").put("roleLevel", "1").put("serverId", "s1").toString();
        SdkManager.logSelectServer(select);
        // replace swaps only the server id, because no other value contains "s1". The second
        // server gets select_server but no server_device.
        SdkManager.logSelectServer(select.replace("s1", "s2"));
        assertTrue(Game.await(() -> af().contains("select_server {server_id=s2}")));
        assertTrue(af().contains("select_server {server_id=s1}"));
        assertTrue(af().contains("server_device {server_id=s1}"));
        assertFalse(af().contains("server_device {server_id=s2}"));
    }

    @Test
    public void logsAreRefusedUntilInitSucceeded() throws Exception {
        // An empty clientId makes init fail. After that isSupport is false, and both the bridge
        // call and the direct invoke are logged as refused before init.
        game.setting("clientId", "");
        SdkManager.initSDK();
        assertFalse(FNSDK.isSupport("tlogEvent"));
        assertTrue(Game.await(() -> Game.hasLog("fytest", "初始化失败")));
        SdkManager.logSelectServer(new JSONObject().put("userName", "ann").put("roleId", "r1").put("roleLevel", "1").put("serverId", "s1").toString());
        FNSDK.invoke("hw_api_logPaySuccess", new FNParam());
        assertTrue(Game.hasLog("FNSDK", "invoke before init: logSelectServer"));
        assertTrue(Game.hasLog("FNSDK", "invoke before init: hw_api_logPaySuccess"));
    }

    @Test
    public void withoutRetentionListOnlyTheDefaultDaysAreLogged() throws Exception {
        // With an empty installPreserveQueue, 14 days and 1 hour after install still logs
        // install_retention_14.
        game.setting("installPreserveQueue", "");
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - 14 * 24L * 3600 * 1000 - 3600 * 1000;
        // The mark is taken before initSDK here, because the install events are logged during
        // init.
        seen = AppsFlyerLib.getInstance().recorded().size();
        assertTrue(game.initSDK());
        assertTrue(Game.await(() -> af().contains("open_game {}")));
        assertTrue(af().contains("install_retention_14 {}"));

        // day 8 is neither configured nor a default day
        game.stop();
        // Restarts with an install 8 days and 1 hour ago, and then no install_retention line of
        // any day may appear.
        game = Game.start();
        game.setting("installPreserveQueue", "");
        info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - 8 * 24L * 3600 * 1000 - 3600 * 1000;
        seen = AppsFlyerLib.getInstance().recorded().size();
        assertTrue(game.initSDK());
        assertTrue(Game.await(() -> af().contains("open_game {}")));
        for (String line : af()) {
            assertFalse(line, line.startsWith("install_retention"));
        }
    }
}
