/*
 * Exercises each third-party login from the login view. The test taps a provider button, answers
 * the provider step with a picker dialog, a result intent or a web page fetched from the local
 * server, then reads SdkLoginBack and the requests the server recorded. loginView brings up the
 * view from either start state. pick and reply answer the two kinds of picker, and browse plays
 * the browser for web sign-ins by handing the page's link to the WebView client. Further tests
 * cover binding a guest, the cancel and error branches, and a VK share whose image download fails.
 */
package third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testenv.Screen.find;
import static testenv.Screen.tap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.third.model.ShareContent;
import com.welvaren.third.vk.VkEntry;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.LoginApi;
import testenv.Game;
import testenv.Screen;

/** J16: each third-party login from the login view through its stand-in and the server, the bind variant, the shared branches, and a VK share. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() throws Exception {
        // running views animations end first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BaseLoginAdapterImpl.getInstance().dismiss();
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
        // Either a silent guest login answers SdkLoginBack or the Google button appears; every new
        // JS line is checked, and the last SdkLoginBack line seen is kept.
        assertTrue(Game.await(() -> {
            for (String line : game.js()) {
                back[0] = line.contains("SdkLoginBack") ? line : back[0];
            }
            return back[0] != null || find(Button.class, "Google") != null;
        }));
        if (back[0] != null) {
            // The name comes from the JSON between the first '{' and the last '}'; expiring its
            // tokens at the server stops the next login from going through silently, so the view
            // opens.
            LoginApi.expireTokens(game.server, new JSONObject(back[0].substring(back[0].indexOf('{'), back[0].lastIndexOf('}') + 1)).getString("name"));
            SdkManager.login();
            assertTrue(Game.await(() -> find(Button.class, "Google") != null));
        }
    }

    private JSONObject back() throws Exception {
        return Screen.back(game, "SdkLoginBack");
    }

    /** The account picker dialog (Google, Huawei): types name and confirms; null cancels. */
    private static void pick(String name) {
        assertTrue(Game.await(() -> find(EditText.class, "account name") != null));
        // The name field is found by its hint; null types an empty name and taps Cancel, while an
        // empty string confirms with nothing typed.
        find(EditText.class, "account name").setText(name == null ? "" : name);
        tap(name == null ? "Cancel" : "OK");
    }

    /** The picker activity started for a result (Facebook, VK): answers "account:name". */
    private void reply(String name) {
        assertTrue(Game.await(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null));
        IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        // Answers with RESULT_OK and a data URI built from the scheme "account" and the name, so
        // reply("bob") gives "account:bob".
        shadowOf(game.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromParts("account", name, null)));
    }

    /** Plays the browser on the web dialog: opens page (+ account) at the stand-in, follows its link into the WebView. */
    private void browse(String page, String account) throws Exception {
        String html;
        // Fetches the server's page directly and takes the href value from the first href=" up to
        // the last double quote in the page. The page must therefore end its link with its final
        // quote. Passing that URL to shouldOverrideUrlLoading acts as the WebView following the
        // link.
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
        tap("Google");
        pick("alice");
        assertEquals("alice@google", back().getString("name"));
        // The server received the picker's answer as id_token "google:alice".
        assertEquals("google:alice", game.server.received("/third/google/login").get(0).param("id_token"));
    }

    @Test
    public void j16_facebookThenSwitchSignsFacebookOut() throws Exception {
        loginView();
        tap("Facebook");
        reply("bob");
        assertEquals("bob@facebook", back().getString("name"));
        // A Facebook login leaves a current access token; tapping 切換帳號 on the switch view must
        // clear it.
        assertNotNull(AccessToken.getCurrentAccessToken());
        SdkManager.switchUser();
        assertTrue(Game.await(() -> find(Button.class, "切換帳號") != null));
        tap("切換帳號");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void j16_bindVariantBindsTheGuest() throws Exception {
        assertTrue(game.initSDK());
        SdkManager.login();
        String guest = back().getString("name");
        final FNParam[] bound = new FNParam[1];
        // Code 1 stores the result param and any other code stores an empty FNParam, so bound[0]
        // becomes non-null on any answer and the assertions then tell success from failure.
        FNSDK.invoke("hw_api_bindTempAccount", new FNParam(), (code, msg, p) -> bound[0] = code == 1 ? p : new FNParam());
        assertTrue(Game.await(() -> find(Button.class, "Google") != null));
        tap("Google");
        pick("gina");
        assertTrue(Game.await(() -> bound[0] != null));
        assertEquals("gina@google", bound[0].get("hw_param_bind_username"));
        assertEquals("yes", game.server.received("/third/google/login").get(0).param("bind_tmp_user"));
        // After binding, the server holds code 2004 on the guest account, and the Google login
        // request carried bind_tmp_user "yes".
        assertEquals(2004, LoginApi.account(game.server, guest).boundCode);
    }

    @Test
    public void j16_vk() throws Exception {
        loginView();
        tap("VK");
        reply("carol");
        assertEquals("carol@vk", back().getString("name"));
        // A VK login makes exactly one begin request to the server.
        assertEquals(1, game.server.received("/third/vk/begin").size());
    }

    @Test
    public void j16_huawei() throws Exception {
        loginView();
        tap("Huawei");
        pick("dave");
        assertEquals("dave@huawei", back().getString("name"));
    }

    @Test
    public void j16_appleWeb() throws Exception {
        loginView();
        tap("Apple");
        // The Apple button loads Apple's authorize URL in a WebView; its query string is replayed
        // against the server's own authorize page, whose link completes the login.
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://appleid.apple.com/auth/authorize?"));
        browse(game.server.getSite() + "third/apple/authorize?" + url.substring(url.indexOf('?') + 1), "erin");
        assertEquals("erin@apple", back().getString("name"));
    }

    @Test
    public void j16_twitterWeb() throws Exception {
        loginView();
        tap("Twitter");
        // The WebView may not show right after the tap, so the test waits for it; the URL it loads
        // is browsed as it stands.
        assertTrue(Game.await(() -> webView() != null));
        browse(shadowOf(webView()).getLastLoadedUrl(), "frank");
        assertEquals("frank@twitter", back().getString("name"));
        assertEquals("twitter:frank", game.server.received("/third/twitter/login").get(0).param("oauth_verifier"));
    }

    @Test
    public void closingTheWebSignInCancelsTheLogin() throws Exception {
        loginView();
        tap("Apple");
        // Closing the web dialog with X cancels the login, answering SdkLoginBack with errorMsg
        // "2".
        tap("X");
        assertEquals("2", back().getString("errorMsg"));
    }

    @Test
    public void providerCancelAndErrorKeepTheLoginView() throws Exception {
        loginView();
        tap("Huawei");
        pick(null);
        tap("Facebook");
        reply("");
        tap("Google");
        pick("");
        // A Huawei cancel, an empty Facebook result and an empty Google name each return to the
        // login view. After two seconds no SdkLoginBack has reached JS, and the Google endpoint
        // received no request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(find(Button.class, "Google"));
        assertFalse(game.js().toString().contains("SdkLoginBack"));
        assertTrue(game.server.received("/third/google/login").isEmpty());
    }

    @Test
    public void vkShareWhoseImageFailsToDownloadAnswersAFailure() {
        assertTrue(game.initSDK());
        Map<String, String> token = new HashMap<String, String>();
        token.put("access_token", "vk:carol");
        token.put("user_id", "1");
        // A VK token put in place by hand lets the share skip login; the image URL points at a
        // path the server does not serve.
        VKAccessToken.replaceToken(game.activity, VKAccessToken.tokenFromParameters(token));
        ShareContent content = new ShareContent();
        content.text = "A new game";
        content.imageUrl = game.server.getSite() + "no/such/image.png";
        final int[] code = {-1};
        VkEntry.getInstance().shareToVK(game.activity, content, (c, msg, result) -> code[0] = c);
        // -1 marks that no answer has come; logout runs before the assertion, so the token is
        // dropped whether or not the share answered code 1.
        assertTrue(Game.await(() -> code[0] != -1));
        VKSdk.logout();
        assertEquals(1, code[0]);
    }
}
