/*
 * Tests the real-name check that follows a demo login, on Robolectric. Each test turns the check
 * on at the test server with RealNameApi, initialises the SDK and logs in. It then either plays
 * the browser against the web page activity the SDK starts, or fills the native dialog form.
 * Results are read from FNLog2 events, from requests the test server recorded, and from whether a
 * page or form comes back on the next login. Game.start and game.stop bracket every test.
 */
package realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testenv.Screen.find;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaren.base.plugin.base.extension.realname.webview.RealNameWebViewActivity;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.RealNameApi;
import testenv.Game;

/** J34: the real-name check after a login through demo.SdkManager, web (platform page) and native form. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Both IDs share their first seventeen characters and differ only in the last one. GOOD_ID is
     * used where the strict check must pass, and BAD_CHECKSUM_ID where only that check should
     * refuse it.
     */
    private static final String GOOD_ID = "11010519491231002X", BAD_CHECKSUM_ID = "110105194912310021";
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
        // Set before any test logs in, so the welcome-back view does not show on its own between
        // logins.
        game.setting("autoShowTempWelBackView", "false");
    }

    @After
    public void stop() {
        game.stop();
    }

    private String login() throws Exception {
        SdkManager.login();
        String line = game.awaitJs("SdkLoginBack");
        assertNotNull("no SdkLoginBack", line);
        // The JS line carries a JSON object inside it. The slice from the first '{' to the last
        // '}' is parsed and its name field returned; the native-form test later hands that name to
        // RealNameApi.isRealName.
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1)).getString("name");
    }

    private static boolean logged(String event) {
        // The event is wrapped in double quotes so it matches only as a whole name within an
        // FNLog2 line. The boolean is the result of the Game.await polling.
        return Game.await(() -> Game.hasLog("FNLog2", "\"" + event + "\""));
    }

    /** The page activity the SDK started (built as Android would), or null when none came. */
    private static RealNameWebViewActivity page() {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand out the intent it polled, since a captured
        // local must be effectively final. Each poll takes the next started activity off
        // Robolectric's queue, so a later call to page() sees only activities started after this
        // one.
        Game.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Robolectric does not launch a started intent by itself, so the activity is built from
        // the intent and taken through setup. Null means no page was started while the wait
        // lasted.
        return next[0] == null ? null : Robolectric.buildActivity(RealNameWebViewActivity.class, next[0]).setup().get();
    }

    /** Plays the browser: posts the page's form, then follows where the answer sends the page. */
    private static void submit(RealNameWebViewActivity page, String idNumber) throws Exception {
        // The WebView is taken as the first child of the content view, so this depends on the
        // activity making it the root of its layout.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL's query becomes the form body, with name and ID appended. For example, a
        // page at host/path?a=1 posts a=1&real_name=Ann&id_number=… to host/path.
        String form = url.substring(url.indexOf('?') + 1) + "&real_name=Ann&id_number=" + idNumber;
        HttpURLConnection c = (HttpURLConnection) new URL(url.substring(0, url.indexOf('?'))).openConnection();
        // With output enabled, HttpURLConnection sends the written body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The answer is a redirecting script. The target is cut from just after href=' (six
        // characters, hence the +6) up to the closing '</script>. It is then offered to the page's
        // WebViewClient, which must intercept it (true) and finish the activity.
        String next = html.substring(html.indexOf("href='") + 6, html.indexOf("'</script>"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertTrue(page.isFinishing());
    }

    @Test
    public void j34_newUserGetsThePlatformPageUntilTheStrictCheckPassesThenIsNotAskedAgain() throws Exception {
        RealNameApi.enable(game.server, "funtap", "all", true);
        assertTrue(game.initSDK());
        login();
        assertTrue(logged("rn_new_user_required"));
        RealNameWebViewActivity page = page();
        assertNotNull(page);
        // the platform takes any well-formed number; the publisher's strict check refuses a wrong check digit
        submit(page, BAD_CHECKSUM_ID);
        assertTrue(logged("rn_verify_failed_after_submit"));
        // After the refused ID the SDK starts a fresh page, which this second page() call picks up
        // as the next started activity.
        page = page();
        assertNotNull("page shown again", page);
        submit(page, GOOD_ID);
        assertTrue(logged("rn_verify_succ_after_submit"));
        // The server recorded two /realname/check requests across the two submissions, and the
        // first verify request carried a Bearer token.
        assertEquals(2, game.server.received("/realname/check").size());
        // Only the first seven characters of the Authorization header are compared, so the token
        // after 'Bearer ' may be anything.
        assertEquals("Bearer ", game.server.received("/realname/verify").get(0).header("Authorization").substring(0, 7));

        // next login: an old user whom the platform already knows as verified
        login();
        assertTrue(logged("rn_old_user_ft_verify_succ"));
        assertNull(page());
    }

    @Test
    public void j34_newUserFillsTheNativeFormOnceAndAsOldUserIsNotAskedAgain() throws Exception {
        RealNameApi.enable(game.server, "travellet", "all", false);
        assertTrue(game.initSDK());
        String user = login();
        // Waiting until the name field exists first means ShadowDialog.getLatestDialog returns the
        // form itself.
        assertTrue(Game.await(() -> find(EditText.class, "真實姓名") != null));
        Dialog form = ShadowDialog.getLatestDialog();
        find(EditText.class, "真實姓名").setText("Ann");
        find(EditText.class, "身分證號碼").setText(BAD_CHECKSUM_ID);
        find(Button.class, "提交").performClick();
        // The tip is the fourth child of the ID field's parent, so this depends on the form's
        // layout order. After the refusal the tip has text, the dialog stays open and the server
        // holds no real name for the user.
        TextView tip = (TextView) ((ViewGroup) find(EditText.class, "身分證號碼").getParent()).getChildAt(3);
        assertTrue(Game.await(() -> tip.getText().length() > 0));
        assertTrue(form.isShowing());
        assertFalse(RealNameApi.isRealName(game.server, user));
        find(EditText.class, "身分證號碼").setText(GOOD_ID);
        find(Button.class, "提交").performClick();
        assertTrue(Game.await(() -> !form.isShowing()));
        assertTrue(RealNameApi.isRealName(game.server, user));

        login();
        assertTrue(logged("rn_old_user_tl_verify_succ"));
        assertNull(find(EditText.class, "真實姓名"));
    }

    @Test
    public void j34_oldUserOfScopeNewlyIsExempt() throws Exception {
        RealNameApi.enable(game.server, "funtap", "newly", false);
        assertTrue(game.initSDK());
        login();
        // Scope newly: the first login, as a new user, is still shown the page, while the second
        // is exempt. The server records only one /realname/view.
        assertNotNull("a new user is asked", page());
        login();
        assertTrue(logged("rn_old_user_exempted"));
        assertNull(page());
        assertEquals(1, game.server.received("/realname/view").size());
    }
}
