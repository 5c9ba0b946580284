/*
 * Tests service calls reached by name through FNSDK.invoke or the demo SdkManager, driven on
 * Robolectric's paused main looper. The calls cover customer service, BBS and SDK web views,
 * store-praise dialogs, the HF game info and page, the cafe and banner pages, and rewarded video.
 * Setup starts the game and initialises the SDK for every test. call() builds the FNParam, invokes
 * the call, drains the looper and hands back a live list that keeps collecting answers. Later
 * taps, clock moves or JS messages can therefore add to the list. Most checks find a view on the
 * top dialog, click it, idle again and read that list.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testenv.Screen.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelor.common.fromfn.web.base.fnjs.FNJSLib;
import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.lanvelor.fnsdk.tool.aihelp.AIHelpSDK;

import demo.SdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testenv.Game;
import testenv.Screen;

/** J28-J30 from FNSDK.invoke (hw_api_*) and demo.SdkManager through FN and Welvaren to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
        assertTrue(game.initSDK());
    }

    @After
    public void stop() {
        game.stop();
    }

    /** FNSDK.invoke collecting every answer (some calls answer many times, or on a later tap). */
    static List<Game.Answer> call(String name, String... kv) {
        FNParam p = new FNParam();
        // Keys and values alternate. The i + 1 bound drops a trailing key that has no value
        // instead of reading past the array.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        // The list is returned live: callbacks that fire after call() returns still append to it.
        // The tests rely on this when they read the newest answer. CopyOnWriteArrayList lets those
        // appends and the test's reads overlap without a ConcurrentModificationException.
        List<Game.Answer> answers = new CopyOnWriteArrayList<Game.Answer>();
        FNSDK.invoke(name, p, (code, msg, param) -> {
            Game.Answer a = new Game.Answer();
            a.code = code;
            a.msg = msg;
            a.param = param;
            answers.add(a);
        });
        // Runs the posted main-looper tasks so that answers given on the main thread are already
        // in the list when it is returned.
        idle();
        return answers;
    }

    static void idle() {
        // Runs only the tasks that are due now. Delayed tasks stay queued until the looper clock
        // is moved, as idleFor does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog topDialog() {
        // Idles first, so a dialog posted by the previous step is showing before Screen.top is
        // asked for it.
        idle();
        return Screen.top();
    }

    static void click(String text) {
        Button b = find(Button.class, text);
        // The button text is the assertion message, so a failure names the missing button.
        assertNotNull(text, b);
        b.performClick();
        idle();
    }

    void login() {
        SdkManager.login();
        assertNotNull(game.awaitJs("SdkLoginBack"));
    }

    @Test
    public void j28_customerServiceCountsUnreadAnswers() {
        List<Game.Answer> state = call("setCallbackHWCustomerServiceState");
        call("hw_api_openCustomerServices", "hw_param_serverId", "s1", "hw_param_roleId", "r1", "hw_param_storyNode", "n1", "hw_param_ext", "x");
        assertTrue(find(TextView.class, null).getText().toString().contains("server s1"));
        // The state callback answers many times, so only the newest answer is read. Before any
        // agent reply, the unread count is "0".
        assertEquals("0", state.get(state.size() - 1).param.get("unreadMessageCount"));
        find(EditText.class, null).setText("my order is missing");
        click("Send");
        topDialog().dismiss();
        // Moving the looper clock forward by AIHelpSDK.AGENT_DELAY_MS runs the delayed agent
        // reply. That reply adds a new state answer with code 0 and an unread count of "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AIHelpSDK.AGENT_DELAY_MS));
        Game.Answer last = state.get(state.size() - 1);
        assertEquals(0, last.code);
        assertEquals("1", last.param.get("unreadMessageCount"));
    }

    @Test
    public void j28_bbsPageAndSdkWebviewWithItsResult() {
        String bbs = game.server.getSite() + "assistant/page?name=bbs";
        call("hw_api_showBbs", "hw_param_url", bbs, "hw_param_title", "BBS");
        assertEquals(bbs, shadowOf(find(WebView.class, null)).getLastLoadedUrl());
        topDialog().dismiss();

        List<Game.Answer> answers = call("hw_api_openSdkWebview", "hw_param_url", game.server.getSite() + "assistant/page?name=web");
        WebView web = find(WebView.class, null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ssjjsdk://webview?result=done");
        idle();
        assertEquals(0, answers.get(0).code);
        assertEquals("done", answers.get(0).param.get("result"));
        assertFalse(web.isShown());
    }

    @Test
    public void j29_storePraiseGuideAndStorePraise() {
        assertEquals("11", FNInfo.getSYChannel());
        List<Game.Answer> guide = call("hw_api_storePraiseGuide");
        click("去評價");
        // The guide's button opens a second dialog, an AlertDialog whose positive button completes
        // the guide with code 1.
        AlertDialog review = (AlertDialog) topDialog();
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, guide.get(0).code);

        List<Game.Answer> storeGuide = call("storeGuide");
        click("以後再說");
        // Declining storeGuide also answers code 1, with msg "cancel", so the code alone does not
        // tell acceptance from refusal.
        assertEquals(1, storeGuide.get(0).code);
        assertEquals("cancel", storeGuide.get(0).msg);

        List<Game.Answer> praise = call("hw_api_storePraise");
        ((AlertDialog) topDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, praise.get(0).code);
    }

    @Test
    public void j29_hfGameInfoAndItsPage() {
        login();
        List<Game.Answer> info = call("hw_api_getHFGameInfo");
        // The info is fetched from the server after login, so the answer is awaited rather than
        // read as soon as call() returns.
        assertTrue(Game.await(() -> !info.isEmpty()));
        assertEquals(0, info.get(0).code);
        assertTrue(info.get(0).param.get("hw_param_hFGameInfo").contains("\"id\":\"puzzle\""));

        List<Game.Answer> show = call("hw_api_showHFGame", "hw_param_hFGameId", "puzzle", "hw_param_hFGameMode", "easy", "hw_param_hFGameChapter", "2");
        WebView page = find(WebView.class, null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("hfgame/page?"));
        // The page's JS bridge is looked up on the WebView by FNJSLib.JS_NAME. Calling it directly
        // plays the game page's three messages in order: event, role, exit.
        FNJSLib js = (FNJSLib) shadowOf(page).getJavascriptInterface(FNJSLib.JS_NAME);
        js.invoke("hfgameEvent", "{\"event\":\"play\",\"score\":10}", "");
        js.invoke("hfgameRole", "hf_7", "");
        js.invoke("hfgameExit", "{\"score\":10}", "");
        idle();
        // Each bridge message yields one answer. The event gives code 104 and is also logged under
        // FNLog2. The role gives role_id. The exit gives code 109 with the exit info and _keep_
        // "false", after which the page is hidden.
        assertEquals(3, show.size());
        assertEquals(104, show.get(0).code);
        assertTrue(Game.hasLog("FNLog2", "hfgame"));
        assertEquals("hf_7", show.get(1).param.get("role_id"));
        assertEquals(109, show.get(2).code);
        assertEquals("{\"score\":10}", show.get(2).param.get("hw_param_hFGameExitInfo"));
        assertEquals("false", show.get(2).param.get("_keep_"));
        assertFalse(page.isShown());
    }

    @Test
    public void j29_czkgInfoCafePageAndFullBanner() {
        login();
        List<Game.Answer> czkg = call("hw_api_getCzkgInfo", "server_id", "s9");
        // The Czkg info is also fetched after login. It answers code 0, with czkg_open "1" and the
        // server_id passed in echoed back.
        assertTrue(Game.await(() -> !czkg.isEmpty()));
        assertEquals(0, czkg.get(0).code);
        assertEquals("1", czkg.get(0).param.get("czkg_open"));
        assertEquals("s9", czkg.get(0).param.get("server_id"));

        SdkManager.callJava("hw_api_cafe_showCafePage");
        idle();
        // The cafe page opens at the URL held under the SDK config key cafeForumUrl. The page is
        // then dismissed so the banner's dialog becomes the top one.
        assertEquals(FNInfo.getConfig("cafeForumUrl"), shadowOf(find(WebView.class, null)).getLastLoadedUrl());
        topDialog().dismiss();

        SdkManager.callJava("kr_api_showActivityFullBanner");
        idle();
        assertTrue(find(TextView.class, "NAVER Game lounge standin_lounge") != null);
    }

    @Test
    public void j30_rewardedVideoNeedsLoginThenGivesTheReward() {
        List<Game.Answer> available = call("hw_api_isRewardedVideoAvailable");
        assertEquals(1, available.get(0).code);
        // Availability is answered before any login. Showing the video is what needs a login: the
        // first show is refused with "Please login first".
        assertEquals("广告加载成功", available.get(0).msg);

        List<Game.Answer> out = call("hw_api_showRewardedVideo", "hw_param_video_placementName", "Home");
        assertEquals("Please login first", out.get(0).msg);

        login();
        // After login the show answers code 1. The answer carries the reward name and amount along
        // with the placement name passed in.
        List<Game.Answer> shown = call("hw_api_showRewardedVideo", "hw_param_video_placementName", "Home", "hw_param_video_position", "p1");
        assertEquals(1, shown.get(0).code);
        assertEquals("Play video success", shown.get(0).msg);
        assertEquals("Home", shown.get(0).param.get("hw_param_video_placementName"));
        assertEquals("Virtual Item", shown.get(0).param.get("hw_param_video_rewardName"));
        assertEquals("1", shown.get(0).param.get("hw_param_video_rewardAmount"));
    }

    @Test
    public void j30_adManagerPlaysTheLoadedVideo() {
        SdkManager.initAd();
        SdkManager.loadVideoAD("unit1");
        SdkManager.hasLoadedVideo("unit1");
        // The demo's ad calls answer through JS. After a load, hasLoadedVideo for that unit ends
        // in a PlayVideoBack line with status 1.
        String back = game.awaitJs("PlayVideoBack");
        assertNotNull(back);
        assertTrue(back, back.contains("PlayVideoBack\",1)"));
    }
}
