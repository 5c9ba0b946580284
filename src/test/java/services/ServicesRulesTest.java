/*
 * Tests the edge branches of the same services. These are: showing a video when none is loaded,
 * IronSource missing from the SDK list, the HF game info without a login, pages closed by the
 * player or opened without input, and a customer-service mode chosen by the init config. It
 * borrows call, topDialog and idle from ServicesJobsTest and reads JS lines through game.js().
 * initSDK runs inside each test, so a test can change the server's init config first.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static services.ServicesJobsTest.call;
import static services.ServicesJobsTest.topDialog;
import static testenv.Screen.find;

import android.widget.TextView;

import com.welvaren.third.ironsource.IronsourceEntry;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.InitApi;
import testenv.Game;

/** The branches the services rest on: no video, IronSource not listed, no login, closed pages, server-chosen conversation. */
@RunWith(RobolectricTestRunner.class)
public class ServicesRulesTest {
    Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void showingWithNoVideoLoadedFailsUntilTheNextLoad() {
        assertTrue(game.initSDK());
        // game.js() is read here to set aside the lines from init. The later read must then hold
        // exactly the two lines produced by the two shows.
        game.js();
        SdkManager.showVideoAD("u1");
        SdkManager.showVideoAD("u1");
        List<String> js = game.js();
        assertEquals(2, js.size());
        assertTrue(js.get(0), js.get(0).contains("PlayVideoBack\",0)"));
        // The first show, with nothing loaded, reports 0. The second reports 1, so a load followed
        // the failed show.
        assertTrue(js.get(1), js.get(1).contains("PlayVideoBack\",1)"));
    }

    @Test
    public void ironSourceNotInTheSdkListIsNeverAvailable() {
        assertTrue(game.initSDK());
        // With the SDK info cleared, availability answers code 0. Neither hasLoadedVideo nor
        // onResume produces any JS line afterwards.
        IronsourceEntry.getInstance().setSdkInfo(null);
        List<Game.Answer> available = call("hw_api_isRewardedVideoAvailable");
        assertEquals(0, available.get(0).code);
        assertEquals("广告正在加载", available.get(0).msg);
        game.js();
        SdkManager.hasLoadedVideo("u1");
        com.welvaren.net.Welvaren.getInstance().onResume(game.activity);
        assertTrue(game.js().isEmpty());
    }

    @Test
    public void serverInfoNeedsALoggedInPlayer() {
        assertTrue(game.initSDK());
        List<Game.Answer> info = call("hw_api_getHFGameInfo");
        // The refusal "login required" comes back as code 1, after the request, so it is awaited.
        assertTrue(Game.await(() -> !info.isEmpty()));
        assertEquals(1, info.get(0).code);
        assertEquals("login required", info.get(0).msg);
    }

    @Test
    public void pagesClosedByThePlayerOrWithoutInput() {
        assertTrue(game.initSDK());
        // Without an id the call is refused at once with a message. With one, dismissing the
        // dialog answers 109 with an empty exit info.
        assertEquals("hf game id is empty", call("hw_api_showHFGame").get(0).msg);
        List<Game.Answer> hf = call("hw_api_showHFGame", "hw_param_hFGameId", "puzzle");
        topDialog().dismiss();
        ServicesJobsTest.idle();
        assertEquals(109, hf.get(0).code);
        assertEquals("", hf.get(0).param.get("hw_param_hFGameExitInfo"));

        assertEquals("url is empty", call("hw_api_openSdkWebview").get(0).msg);
        List<Game.Answer> web = call("hw_api_openSdkWebview", "hw_param_url", game.server.getSite() + "assistant/page?name=web");
        topDialog().dismiss();
        ServicesJobsTest.idle();
        // Dismissing the SDK web view without any result answers code 2, unlike the 0 a result
        // navigation gives.
        assertEquals(2, web.get(0).code);
    }

    @Test
    public void theServerChoosesTheConversation() throws Exception {
        ((JSONObject) game.server.data.get(InitApi.INIT_CONFIG)).put("cs_type", "3");
        assertTrue(game.initSDK());
        call("hw_api_openCustomerServices", "hw_param_serverId", "s1");
        assertTrue(find(TextView.class, null).getText().toString().startsWith("AIHelp (human "));
    }
}
