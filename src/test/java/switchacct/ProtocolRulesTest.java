/*
 * Drives the agreement dialog shown on login through the testenv.Screen helpers, with a fresh Game
 * for each test. Each test clears the saved agreement and inits the SDK first, so the first
 * SdkManager.login() opens the dialog. The tests then tap its buttons by their language keys and
 * read the SdkLoginBack JSON that reaches JS. One test agrees after a first refusal, one refuses
 * twice, and one opens both terms pages in a web dialog at the local server's site.
 */
package switchacct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testenv.Screen.back;
import static testenv.Screen.find;
import static testenv.Screen.tap;
import static testenv.Screen.waitFor;

import android.webkit.WebView;

import com.welvaren.base.plugin.base.login.listener.ProtocolListener;
import com.welvaren.base.plugin.base.login.protocol.ProtocolDialogHelper;
import com.welvaren.base.plugin.base.utils.WebDialog;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testenv.Game;

/** The agreement's branches: refusing asks again, refusing twice fails the login, the terms open. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
        // Game.start stores the agreement as given; clearing it here makes login show the dialog
        // instead of going straight on.
        ProtocolDialogHelper.setAgreed(game.activity, false);
        assertTrue(game.initSDK());
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void refusingOnceAsksAgainAndAgreeingThereIsRemembered() throws Exception {
        SdkManager.login();
        tap("拒絕");
        // A first refusal does not end the login: a second prompt with this text must appear,
        // which waitFor polls for while letting slides end.
        assertTrue(waitFor("同意條款後可直接進入遊戲，拒絕會退出遊戲。同意嗎？"));
        tap("同意");
        assertTrue(back(game, "SdkLoginBack").getString("name").endsWith("@tmp"));
        boolean[] agreed = {false};
        // The agreement was saved by the tap above, so onAgree must run during this call without a
        // dialog; the flag is read on the next line with no wait.
        ProtocolDialogHelper.showProtocolDialog(game.activity, new ProtocolListener() {
            public void onAgree() {
                agreed[0] = true;
            }

            public void onDisAgree() {
            }
        });
        assertTrue("agreed at once", agreed[0]);
    }

    @Test
    public void refusingTwiceFailsTheLoginAndTheNextLoginAsksAgain() throws Exception {
        SdkManager.login();
        tap("拒絕");
        tap("退出遊戲");
        JSONObject back = back(game, "SdkLoginBack");
        // A second refusal answers SdkLoginBack with errorMsg "1" and an empty uid, and no
        // guest_login request reaches the server.
        assertEquals("1", back.getString("errorMsg"));
        assertEquals("", back.getString("uid"));
        assertEquals(0, game.server.received("/user/guest_login").size());
        SdkManager.login();
        // The refusal is not saved, so the next login shows the dialog again.
        assertTrue(waitFor("拒絕"));
    }

    @Test
    public void theTermsOpenInAWebDialog() throws Exception {
        SdkManager.login();
        tap("用戶協議");
        assertTrue(shadowOf(find(WebView.class, null)).getLastLoadedUrl().startsWith(game.server.getSite() + "protocol/agreement?"));
        // Dismissing the agreement page's dialog lets the privacy link be tapped; find searches
        // the newest showing dialog first, so the WebView found below belongs to the privacy
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        tap("隱私協議");
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView web = find(WebView.class, null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(game.server.getSite() + "protocol/privacy?"));
    }
}
