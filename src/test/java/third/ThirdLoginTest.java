package third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import standin.LoginApi;
import testenv.Game;

/** J16: each third-party login from the login view through its stand-in and the server, the bind variant, and the shared branches. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    private Game game;

    @Before
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        game = Game.start().setting("iosClientId", "standin.apple.client");
    }

    @After
    public void stop() throws Exception {
        // a new process next time: the login dialog is built again on the next activity, and the
        // tap timer (the clock starts again in each test) is new; running views animations end first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BaseLoginAdapterImpl.getInstance().dismiss();
        BaseLoginAdapterImpl.getInstance().release();
        BaseLoginAdapterImpl.getInstance().clearLoginView();
        Field tap = BaseLoginAdapterImpl.class.getDeclaredField("sLastClickTime");
        tap.setAccessible(true);
        tap.setLong(null, 0);
        game.stop();
    }

    /**
     * Opens the login view: a first run logs in as guest silently, whose token then expires; an
     * account left by an earlier test is unknown to this server, which opens the view at once.
     */
    private void loginView() throws Exception {
        assertTrue(game.initSDK());
        SdkManager.login();
        final String[] back = new String[1];
        assertTrue(Game.await(() -> {
            for (String line : game.js()) {
                back[0] = line.contains("SdkLoginBack") ? line : back[0];
            }
            return back[0] != null || find(Button.class, "Google") != null;
        }));
        if (back[0] != null) {
            LoginApi.expireTokens(game.server, new JSONObject(back[0].substring(back[0].indexOf('{'), back[0].lastIndexOf('}') + 1)).getString("name"));
            SdkManager.login();
            assertTrue(Game.await(() -> find(Button.class, "Google") != null));
        }
    }

    private JSONObject back() throws Exception {
        String line = game.awaitJs("SdkLoginBack");
        assertNotNull("no SdkLoginBack", line);
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
    }

    private static void click(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        find(Button.class, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account picker dialog (Google, Huawei): types name and confirms; null cancels. */
    private static void pick(String name) {
        assertTrue(Game.await(() -> find(EditText.class, "account name") != null));
        find(EditText.class, "account name").setText(name == null ? "" : name);
        click(name == null ? "Cancel" : "OK");
    }

    /** The picker activity started for a result (Facebook, VK): answers "account:name". */
    private void reply(String name) {
        assertTrue(Game.await(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null));
        IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        shadowOf(game.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromParts("account", name, null)));
    }

    /** Plays the browser on the web dialog: opens page (+ account) at the stand-in, follows its link into the WebView. */
    private void browse(String page, String account) throws Exception {
        String html;
        try (InputStream in = new URL(page + "&account=" + account).openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        String next = html.substring(html.indexOf("href=\"") + 6, html.lastIndexOf('"'));
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), next);
    }

    private static WebView webView() {
        return find(WebView.class, null);
    }

    @Test
    public void j16_google() throws Exception {
        loginView();
        click("Google");
        pick("alice");
        assertEquals("alice@google", back().getString("name"));
        assertEquals("google:alice", game.server.received("/third/google/login").get(0).param("id_token"));
    }

    @Test
    public void j16_facebookThenSwitchSignsFacebookOut() throws Exception {
        loginView();
        click("Facebook");
        reply("bob");
        assertEquals("bob@facebook", back().getString("name"));
        assertNotNull(AccessToken.getCurrentAccessToken());
        SdkManager.switchUser();
        assertTrue(Game.await(() -> find(Button.class, BaseLanguageUtils.getValue("切換帳號")) != null));
        click(BaseLanguageUtils.getValue("切換帳號"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void j16_bindVariantBindsTheGuest() throws Exception {
        assertTrue(game.initSDK());
        SdkManager.login();
        String guest = back().getString("name");
        final FNParam[] bound = new FNParam[1];
        FNSDK.invoke("hw_api_bindTempAccount", new FNParam(), (code, msg, p) -> bound[0] = code == 1 ? p : new FNParam());
        assertTrue(Game.await(() -> find(Button.class, "Google") != null));
        click("Google");
        pick("gina");
        assertTrue(Game.await(() -> bound[0] != null));
        assertEquals("gina@google", bound[0].get("hw_param_bind_username"));
        assertEquals("yes", game.server.received("/third/google/login").get(0).param("bind_tmp_user"));
        assertEquals(2004, LoginApi.account(game.server, guest).boundCode);
    }

    @Test
    public void j16_vk() throws Exception {
        loginView();
        click("VK");
        reply("carol");
        assertEquals("carol@vk", back().getString("name"));
        assertEquals(1, game.server.received("/third/vk/begin").size());
    }

    @Test
    public void j16_huawei() throws Exception {
        loginView();
        click("Huawei");
        pick("dave");
        assertEquals("dave@huawei", back().getString("name"));
    }

    @Test
    public void j16_appleWeb() throws Exception {
        loginView();
        click("Apple");
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://appleid.apple.com/auth/authorize?"));
        browse(game.server.getSite() + "third/apple/authorize?" + url.substring(url.indexOf('?') + 1), "erin");
        assertEquals("erin@apple", back().getString("name"));
    }

    @Test
    public void j16_twitterWeb() throws Exception {
        loginView();
        click("Twitter");
        assertTrue(Game.await(() -> webView() != null));
        browse(shadowOf(webView()).getLastLoadedUrl(), "frank");
        assertEquals("frank@twitter", back().getString("name"));
        assertEquals("twitter:frank", game.server.received("/third/twitter/login").get(0).param("oauth_verifier"));
    }

    @Test
    public void closingTheWebSignInCancelsTheLogin() throws Exception {
        loginView();
        click("Apple");
        click("X");
        assertEquals("2", back().getString("errorMsg"));
    }

    @Test
    public void providerCancelAndErrorKeepTheLoginView() throws Exception {
        loginView();
        click("Huawei");
        pick(null);
        click("Facebook");
        reply("");
        click("Google");
        pick("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(find(Button.class, "Google"));
        assertFalse(game.js().toString().contains("SdkLoginBack"));
        assertTrue(game.server.received("/third/google/login").isEmpty());
    }

    /** The view of type with text (EditTexts by hint; null: any) in the showing dialogs, newest first. */
    private static <T extends View> T find(Class<T> type, String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                T found = find((ViewGroup) dialogs.get(i).getWindow().getDecorView(), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v) && v.isShown() && (text == null
                    || v instanceof EditText && text.contentEquals(((EditText) v).getHint())
                    || v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText()))) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                T found = find((ViewGroup) v, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
