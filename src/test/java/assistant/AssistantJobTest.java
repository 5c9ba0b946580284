/*
 * Drives the assistant plugin inside a started game under Robolectric, checking the floating
 * ball's position, its menu, the pages the menu opens, language switching, the red tip, hiding,
 * pause and resume, and the config's isShow switch. setUp inits the SDK and then the plugin with
 * English as the default language. Each test calls show and finds views across every window by
 * their text or content description. The plugin's work is asynchronous, so the tests poll with
 * Game.await instead of asserting at once. The plugin is a singleton, so tearDown resets it before
 * the game stops.
 */
package assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.plugin.assistant.Plugin;
import com.welvaren.sdk.SdkActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import testenv.Game;

/** J38: a game inits and shows the assistant; ball, menu, pages, language, red tip, hide. */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobTest {

    private Game game;
    /**
     * getInstance returns one shared object, so whatever a test leaves in it carries over unless
     * tearDown clears it.
     */
    private final Plugin plugin = Plugin.getInstance();

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        // The plugin is initialised only after the SDK init returned true; if it did not,
        // assertTrue stops the test first.
        assertTrue(game.initSDK());
        Bundle data = new Bundle();
        // Because of this default, the first menu reads "Website" and the first page URL carries
        // lang=en.
        data.putString("defaultLanguage", "en");
        plugin.init(game.activity, data);
    }

    @After
    public void tearDown() {
        // Clears the tip, leaves the app and destroys the plugin, in that order, before the game
        // stops. onDestroy also ends the session that the Hide entry depends on.
        plugin.updateAssistantIcon(false);
        plugin.exitApp();
        plugin.onDestroy();
        game.stop();
    }

    @Test
    public void ballMenuPageLanguageTipAndHide() {
        plugin.show(game.activity, 1);
        // The ball is added only after show has done its work, so the test polls for it rather
        // than looking at once.
        assertTrue(Game.await(() -> find("assistant") != null));
        View ball = find("assistant");
        // The ball's root window params hold its position in pixels.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getRootView().getLayoutParams();
        float density = game.activity.getResources().getDisplayMetrics().density;
        // the stand-in's config: defaultX "10dp", defaultY "120dp"
        assertEquals((int) (10 * density + 0.5f), lp.x);
        assertEquals((int) (120 * density + 0.5f), lp.y);

        // Clicking the ball opens the menu. Each entry is found by its label, and the click is
        // sent to the label's parent row.
        ball.performClick();
        Game.await(() -> find("Website") != null);
        ((View) find("Website").getParent()).performClick();
        // The shadow records the started intent instead of launching it. The page URL travels as
        // the EXTRA_URL extra of SdkActivity.
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(SdkActivity.EXTRA_URL);
        // Only the prefix is fixed, so more parameters may follow. The URL itself is the failure
        // message.
        assertTrue(url, url.startsWith(game.server.getSite() + "assistant/page?name=home&lang=en"));
        // Building SdkActivity from the recorded intent shows that it loads exactly this URL into
        // the first WebView found in its decor view.
        SdkActivity pageActivity = Robolectric.buildActivity(SdkActivity.class, page).setup().get();
        assertEquals(url, shadowOf(webView(pageActivity.getWindow().getDecorView())).getLastLoadedUrl());

        // Switching the language returns true and finishes the page that was open.
        assertTrue(plugin.selectLanguage("hk"));
        assertTrue(pageActivity.isFinishing());
        // The ball comes back after the switch. Its menu now carries the new language's label, and
        // the English label is gone.
        assertTrue(Game.await(() -> find("assistant") != null));
        find("assistant").performClick();
        assertTrue(Game.await(() -> find("官網") != null));
        assertNull(find("Website"));

        plugin.updateAssistantIcon(true);
        // The tip is the second child of the ball's parent. updateAssistantIcon(true) makes it
        // visible and adds the tip image to the menu.
        View tip = ((ViewGroup) find("assistant").getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(Game.await(() -> find("assi_menu_ocs_tip.png") != null));

        // the config was fetched again in the new language: every lang the page carries is the new one
        assertEquals("zh_tw", game.server.received("/assistant/config").get(1).param("lang"));
        ((View) find("官網").getParent()).performClick();
        Uri hk = Uri.parse(shadowOf(game.activity).getNextStartedActivity().getStringExtra(SdkActivity.EXTRA_URL));
        // The set collapses repeated lang parameters, so it equals {zh_tw} only if every copy is
        // zh_tw.
        assertEquals(Collections.singleton("zh_tw"), new HashSet<>(hk.getQueryParameters("lang")));

        // hide removes both the ball and the menu.
        plugin.hide();
        assertTrue(Game.await(() -> find("assistant") == null && find("官網") == null));
    }

    @Test
    public void pagesGetTheLoggedInUserAndTheApp() {
        // Logs in through the game's bridge and waits for the SdkLoginBack JS answer, so that the
        // user info holds a token before the page is opened.
        demo.SdkManager.login();
        assertTrue(game.awaitJs("SdkLoginBack") != null);
        String token = SdkManager.getInstance().getUserInfo().access_token;
        assertFalse(token.isEmpty());
        plugin.show(game.activity, 1);
        assertTrue(Game.await(() -> find("assistant") != null));
        find("assistant").performClick();
        assertTrue(Game.await(() -> find("Account") != null));
        ((View) find("Account").getParent()).performClick();
        // The Account page URL carries the token, the user's suid as uid, the device id and the
        // client id as query parameters.
        String url = shadowOf(game.activity).getNextStartedActivity().getStringExtra(SdkActivity.EXTRA_URL);
        Uri uri = Uri.parse(url);
        assertEquals(token, uri.getQueryParameter("access_token"));
        assertEquals(SdkManager.getInstance().getUserInfo().suid, uri.getQueryParameter("uid"));
        assertEquals(AppInfo.getInstance().getDid(), uri.getQueryParameter("did"));
        assertEquals(AppInfo.getInstance().getClientId(), uri.getQueryParameter("client_id"));
    }

    @Test
    public void pauseTakesTheBallAwayAndResumeBringsItBack() {
        plugin.show(game.activity, 1);
        assertTrue(Game.await(() -> find("assistant") != null));
        // onPause removes the ball's window, and onResume brings it back without another call to
        // show.
        plugin.onPause();
        assertTrue(Game.await(() -> find("assistant") == null));
        plugin.onResume();
        assertTrue(Game.await(() -> find("assistant") != null));
    }

    @Test
    public void configSayingNoShowPutsNoBall() throws Exception {
        // The served config is copied through JSON and set to isShow 0 before show reads it.
        JSONObject config = new JSONObject(game.server.data.get("assistant.config").toString());
        game.server.data.put("assistant.config", config.put("isShow", 0));
        plugin.show(game.activity, 1);
        // Waits until loadData returns 1 before checking that no ball was added.
        assertTrue(Game.await(() -> plugin.loadData(game.activity) == 1));
        assertNull(find("assistant"));
    }

    @Test
    public void hideEntryKeepsItHiddenUntilTheNextSession() {
        plugin.show(game.activity, 1);
        assertTrue(Game.await(() -> find("assistant") != null));
        find("assistant").performClick();
        Game.await(() -> find("Hide") != null);
        ((View) find("Hide").getParent()).performClick();
        assertTrue(Game.await(() -> find("assistant") == null));
        plugin.show(game.activity, 1);
        assertNull(find("assistant"));

        // Once onDestroy ends the session, show adds the ball again.
        plugin.onDestroy();
        plugin.show(game.activity, 1);
        assertTrue(Game.await(() -> find("assistant") != null));
    }

    /** The first view of the assistant's windows with this text or content description. */
    private static View find(String text) {
        // Gathers matches from every window root, so both the ball's window and the menu's window
        // are searched. The first match is returned, or null if there is none.
        ArrayList<View> out = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        return out.isEmpty() ? null : out.get(0);
    }

    /**
     * Searches depth first in child order and returns the first WebView it reaches, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
