/*
 * Runs the switch-account, logout and consent flows end to end from demo.SdkManager, tapping
 * dialog views by their language keys and reading the callbacks that reach JS. Most tests log in
 * as guest through guestLogin, then call switchUser or logout and check the SdkSwitchBack,
 * SdkLoginBack or SdkLogoutBack JSON together with the requests the local server recorded. The
 * consent tests instead clear the saved agreement or set a system property around init. Settings
 * made with game.setting hold until Game.stop clears them in @After.
 */
package switchacct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testenv.Screen.back;
import static testenv.Screen.shows;
import static testenv.Screen.tap;
import static testenv.Screen.type;
import static testenv.Screen.waitFor;

import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.lanvelor.fnsdk.platform.FNAdapter;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.protocol.ProtocolDialogHelper;
import com.welvaren.third.ThirdSdkConfig;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import testenv.Game;

/** J9, J10, J11 from demo.SdkManager through FN and Welvaren to the account stand-in, views tapped as a person does. */
@RunWith(RobolectricTestRunner.class)
public class SwitchJobsTest {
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
     * Game.start marks the agreement as given, so this login shows no dialog and its SdkLoginBack
     * arrives with no tap.
     */
    private JSONObject guestLogin() throws Exception {
        assertTrue(game.initSDK());
        SdkManager.login();
        return back(game, "SdkLoginBack");
    }

    @Test
    public void j9_switchConfirmsTheGuestOnItsWelcomeBack() throws Exception {
        JSONObject guest = guestLogin();
        SdkManager.switchUser();
        // The switch view greets the saved guest by name; entering confirms it with a single
        // auto_login request and answers SdkSwitchBack with the guest's uid.
        assertTrue(waitFor(guest.getString("name")));
        tap("進入遊戲");
        JSONObject back = back(game, "SdkSwitchBack");
        assertEquals(guest.getString("uid"), back.getString("uid"));
        assertEquals(1, game.server.received("/user/auto_login").size());
    }

    @Test
    public void j9_switchToAnotherAccountThenBackFromTheSavedList() throws Exception {
        game.setting("unifyWelbackView", "true");
        JSONObject guest = guestLogin();
        SdkManager.switchUser();
        tap("切換帳號");
        tap("信箱登錄");
        tap("註冊");
        type("信箱", "ann@example.com");
        type("密碼", "secret1");
        type("確認密碼", "secret1");
        // Registering an email account from the switch view answers SdkSwitchBack with that email
        // as the account name; both password fields carry the same value.
        tap("註冊");
        assertEquals("ann@example.com", back(game, "SdkSwitchBack").getString("name"));

        // the normal welcome back offers the other saved account
        SdkManager.switchUser();
        // The second switch lists both saved accounts, and tapping the guest's name switches back
        // to the guest's uid.
        assertTrue(waitFor("ann@example.com"));
        tap(guest.getString("name"));
        assertEquals(guest.getString("uid"), back(game, "SdkSwitchBack").getString("uid"));
    }

    @Test
    public void j9_withOnlyLogoutTheSwitchLogsOutThenLogsInAfresh() throws Exception {
        JSONObject guest = guestLogin();
        // a channel without switchUser
        Field adapter = SsjjFNSDK.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        adapter.set(SsjjFNSDK.getInstance(), new FNAdapter() {
            @Override
            public boolean isSurportFunc(String name) {
                return !"switchUser".equals(name) && super.isSurportFunc(name);
            }
        });
        SdkManager.setCallbackLoginState();
        SdkManager.switchUser();
        tap("登出");
        // the fresh login finds the saved guest and greets it
        tap("進入遊戲");
        // The fallback answers SdkLoginBack, not SdkSwitchBack, with the guest's uid; it also
        // clears isSwitching and writes no onLogout line, so the game gets no SdkLogoutBack.
        assertEquals(guest.getString("uid"), back(game, "SdkLoginBack").getString("uid"));
        assertFalse(SdkManager.isSwitching);
        assertFalse("no SdkLogoutBack", Game.hasLog("fytest", "===onLogout==="));
        assertEquals(1, game.server.received("/user/auto_login").size());
    }

    @Test
    public void j10_logoutAsksThenAnswersSdkLogoutBack() throws Exception {
        guestLogin();
        SdkManager.logout();
        // Cancelling closes the prompt with no callback; the second logout is confirmed and must
        // produce SdkLogoutBack, after which the prompt is gone.
        tap("取消");
        assertFalse(shows("登出"));
        SdkManager.logout();
        tap("登出");
        assertNotNull(game.awaitJs("SdkLogoutBack"));
        assertFalse(shows("登出"));
    }

    @Test
    public void j11_firstLoginAsksForTheAgreementOnce() throws Exception {
        // Clears the agreement that Game.start stored and turns off the temp welcome-back setting,
        // because the second login below is expected to answer with no tap.
        ProtocolDialogHelper.setAgreed(game.activity, false);
        game.setting("autoShowTempWelBackView", "false");
        assertTrue(game.initSDK());
        SdkManager.login();
        tap("同意");
        JSONObject first = back(game, "SdkLoginBack");
        assertTrue(first.getString("name").endsWith("@tmp"));

        // the next login: answered with no tap, the agreement is not asked again
        BaseLoginAdapterImpl.getInstance().release();
        SdkManager.login();
        assertEquals(first.getString("uid"), back(game, "SdkLoginBack").getString("uid"));
    }

    @Test
    public void j11_consentAskedOnceBeforeTheFirstLoginWhichGoesOnAfterRefusal() throws Exception {
        game.setting("autoShowTempWelBackView", "false");
        // The property is set only around init and cleared in finally, so a failing init cannot
        // leave it set for later tests.
        System.setProperty("standin.consent", "true");
        try {
            assertTrue(game.initSDK());
        } finally {
            System.clearProperty("standin.consent");
        }
        SdkManager.login();
        // Refusing consent does not stop the login: the guest login still succeeds and GDPR
        // consent stays false.
        tap("拒絕");
        assertTrue(back(game, "SdkLoginBack").getString("name").endsWith("@tmp"));
        assertFalse(ThirdSdkConfig.isGdprConsent());
        BaseLoginAdapterImpl.getInstance().release();
        // No tap is made here, so the second login must answer without the consent dialog being
        // answered again.
        SdkManager.login();
        assertNotNull(back(game, "SdkLoginBack"));
    }

    @Test
    public void j11_consentModeDialogAnswersOneOnRefusalAndZeroOnAgreement() throws Exception {
        assertTrue(game.initSDK());
        // -9 marks that no answer has come yet; the lambda overwrites it with the callback code,
        // and Game.await idles the looper until it changes.
        int[] code = {-9};
        FNSDK.invoke("hw_api_requestGoogleConsentModelDialog", new FNParam(), (c, m, p) -> code[0] = c);
        tap("拒絕");
        // Refusal answers code 1 and leaves GDPR consent false; the same dialog agreed the second
        // time answers 0 and sets it true.
        assertTrue(Game.await(() -> code[0] == 1));
        assertFalse(ThirdSdkConfig.isGdprConsent());
        FNSDK.invoke("hw_api_requestGoogleConsentModelDialog", new FNParam(), (c, m, p) -> code[0] = c);
        tap("同意");
        assertTrue(Game.await(() -> code[0] == 0));
        assertTrue(ThirdSdkConfig.isGdprConsent());
    }
}
