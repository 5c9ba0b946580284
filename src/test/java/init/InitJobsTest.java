/*
 * Tests SDK initialisation end to end. Each test gets a fresh Game from @Before and stops it in
 * @After. Tests adjust the game's settings or the server's data before calling initSDK. They then
 * check what the publisher server received, counted log lines, JS callbacks and the resulting
 * ConfigManager and AppInfo state. deadSite supplies a host address that nothing answers on, which
 * is used to force the fallback and failure branches.
 */
package init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvaren.base.plugin.base.init.config.ConfigManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

import standin.InitApi;
import standin.PublisherServer;
import testenv.Game;

/** J2, J3, J35, J36 and the init branches, from demo.SdkManager through FN and Welvaren to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitJobsTest {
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
     * Binding to port 0 lets the system pick a free port, and the socket closes when the try block
     * exits. The returned URL therefore most likely names a port with no listener, so connections
     * to it are refused.
     */
    private static String deadSite() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void j2_initAnswersOneRegistersLoginStateAndReplaysAnEarlyLoginOnce() {
        // A login before init must not reach the adapter yet; the zero count confirms it was held
        // back.
        SdkManager.login();
        assertEquals(0, Game.countLog("FNSDK", "FNAdapter invoke login"));

        assertTrue(game.initSDK());
        // The held-back login is replayed only after init succeeds, so this waits for its log line
        // to appear.
        Game.await(() -> Game.countLog("FNSDK", "FNAdapter invoke login") > 0);
        game.js();
        // Exactly one of each: the early login is replayed once, not once per init step.
        assertEquals(1, Game.countLog("FNSDK", "FNAdapter invoke setCallbackLoginState"));
        assertEquals(1, Game.countLog("FNSDK", "FNAdapter invoke login"));
        List<PublisherServer.Request> init = game.server.received("/sdk/init");
        assertEquals(1, init.size());
        // The init request carries the configured client id and the same device id that AppInfo
        // holds.
        assertEquals("demo_client", init.get(0).param("client_id"));
        assertEquals(AppInfo.getInstance().getDid(), init.get(0).param("did"));
    }

    @Test
    public void j3_platformInfoCarriesTheDeviceIdAfterInit() throws Exception {
        assertTrue(game.initSDK());
        SdkManager.getPlatformInfo();
        String line = game.awaitJs("getPlatformInfoBack");
        assertNotNull(line);
        // The JS line wraps the JSON in other text, so only the span from the first '{' to the
        // last '}' is parsed.
        JSONObject info = new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
        assertEquals(32, info.getString("DeviceId").length());
        assertEquals(AppInfo.getInstance().getDid(), info.getString("DeviceId"));
    }

    @Test
    public void j35_initAndLoginGoThroughTheRouterHostWhenTheMainHostFails() throws Exception {
        // The main host refuses connections while the router URL points at the live server, so
        // init can only succeed through the router.
        game.setting("siteUrl", deadSite()).setting("bgpRouterUrl", game.server.getSite());
        assertTrue(game.initSDK());
        PublisherServer.Request router = game.server.received("/bgp/router").get(0);
        assertTrue(router.param("host").startsWith("127.0.0.1:"));
        // Init still reaches the server exactly once, through the host that the router answered
        // with.
        assertEquals(1, game.server.received("/sdk/init").size());
        SdkManager.login();
        assertNotNull(game.awaitJs("SdkLoginBack"));
    }

    @Test
    public void initFailsWhenNeitherMainHostNorBgpAnswers() throws Exception {
        // With both addresses dead, init fails, and no init request ever arrives.
        game.setting("siteUrl", deadSite()).setting("bgpRouterUrl", deadSite());
        assertFalse(game.initSDK());
        assertTrue(game.server.received("/sdk/init").isEmpty());
    }

    @Test
    public void j36_initRefusedByTheServerFailsAndReportsTheError() {
        // An empty client id makes the server refuse init with "client_id and did required".
        game.setting("clientId", "");
        assertFalse(game.initSDK());
        // The error report is sent asynchronously after the failure, so the test waits for it.
        assertTrue(Game.await(() -> !game.server.received("/report/error").isEmpty()));
        PublisherServer.Request report = game.server.received("/report/error").get(0);
        assertEquals("1", report.param("code"));
        assertTrue(report.param("code_msg"), report.param("code_msg").contains("client_id and did required"));
    }

    @Test
    public void serverConfigWithMissingFieldsKeepsTheDefaults() throws Exception {
        // The init config holds only the captcha field; every flag it leaves out must keep its
        // default.
        game.server.data.put(InitApi.INIT_CONFIG, new JSONObject().put("captcha", 1));
        assertTrue(game.initSDK());
        assertTrue(ConfigManager.getInstance().isCaptchaEnabled());
        assertTrue(ConfigManager.getInstance().isProtocolCheckEnabled());
        assertFalse(ConfigManager.getInstance().isHWCaptchaEnabled());
        assertEquals("", ConfigManager.getInstance().getReplenishUrl());
    }
}
