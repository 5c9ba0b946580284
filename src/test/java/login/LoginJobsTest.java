/*
 * Drives the demo game's login end to end under Robolectric. Game.start brings up the game and its
 * server for each test, and SdkManager.login starts the SDK's login. Each test then reads the JSON
 * the game got as "SdkLoginBack" or, where no answer may come, checks that game.js() stays empty.
 * guestLogin does the first-run guest login, and loginWithExpiredToken builds on it so that the
 * login view comes up for Screen's tap and type. LoginApi changes accounts on the server, and
 * server.received returns the requests the SDK sent.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testenv.Screen.find;
import static testenv.Screen.shows;
import static testenv.Screen.tap;
import static testenv.Screen.type;

import android.widget.Button;
import android.widget.EditText;

import com.welvaren.base.plugin.base.init.data.AppInfo;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.LoginApi;
import standin.PublisherServer;
import testenv.Game;
import testenv.Screen;

/** J7 and J8 from demo.SdkManager through FN and Welvaren to the account stand-in, and the login's branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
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
     * The JSON the game received under the name "SdkLoginBack".
     */
    private JSONObject loginBack() throws Exception {
        return Screen.back(game, "SdkLoginBack");
    }

    /** The first run's silent guest login; returns its SdkLoginBack. */
    private JSONObject guestLogin() throws Exception {
        // Init must succeed before login is called.
        assertTrue(game.initSDK());
        SdkManager.login();
        return loginBack();
    }

    /** The next login with an expired token: answers 401 and leaves the login view up. */
    private void loginWithExpiredToken(String username) {
        // The server no longer accepts this user's saved token, so the auto login that follows is
        // refused.
        LoginApi.expireTokens(game.server, username);
        SdkManager.login();
        // Which page comes up depends on the saved account, one with a "信箱登錄" button or one with a
        // "登入" button, so the wait accepts either.
        assertTrue(Game.await(() -> find(Button.class, "信箱登錄") != null || find(Button.class, "登入") != null));
    }

    @Test
    public void j7_firstRunIsASilentGuestLoginAfterTheCaptchaQuestion() throws Exception {
        JSONObject back = guestLogin();
        String name = back.getString("name");
        // The name is passed as the assertion message so a failure shows it.
        assertTrue(name, name.endsWith("@tmp"));
        // The uid handed to the game is the server account's suid.
        assertEquals(LoginApi.account(game.server, name).suid, back.getString("uid"));
        // ext is itself a JSON string, hence the second parse; on this first login
        // is_new_game_user is "1".
        assertEquals("1", new JSONObject(back.getString("ext")).getString("is_new_game_user"));
        // Exactly one captcha check precedes the guest login. The guest request carries AppInfo's
        // device id and no verify_id.
        assertEquals(1, game.server.received("/captcha/need").size());
        PublisherServer.Request guest = game.server.received("/user/guest_login").get(0);
        assertEquals(AppInfo.getInstance().getDid(), guest.param("did"));
        assertNull(guest.param("verify_id"));
    }

    @Test
    public void j7_registerTypedIntoTheLoginViewThenWrongAndRightPassword() throws Exception {
        String guest = guestLogin().getString("name");
        loginWithExpiredToken(guest);
        // With the token refused, the game gets no answer while the view is up.
        assertTrue(game.js().isEmpty());
        tap("信箱登錄");
        tap("註冊");
        type("信箱", "ann@example.com");
        type("密碼", "secret1");
        type("確認密碼", "secret1");
        // The second tap on "註冊" submits the filled form; the first only opened the register page.
        tap("註冊");
        JSONObject back = loginBack();
        assertEquals("ann@example.com", back.getString("name"));
        // A registered account's ext has no isNewTempUser key.
        assertFalse(new JSONObject(back.getString("ext")).has("isNewTempUser"));
        assertEquals(LoginApi.account(game.server, "ann@example.com").suid, back.getString("uid"));

        // the expired account's saved name is offered on the e-mail page
        loginWithExpiredToken("ann@example.com");
        assertEquals("ann@example.com", find(EditText.class, "信箱").getText().toString());
        // A wrong password shows the error text, and again nothing reaches the game.
        type("密碼", "wrong12");
        tap("登入");
        assertTrue(Game.await(() -> shows("帳號或密碼輸入錯誤")));
        assertTrue(game.js().isEmpty());
        tap("再試一次");
        type("密碼", "secret1");
        tap("登入");
        // The retry with the right password answers the same uid that registration gave.
        assertEquals(back.getString("uid"), loginBack().getString("uid"));
    }

    @Test
    public void j7_accountLoginWithTheServerDownAnswersMinusOne() throws Exception {
        loginWithExpiredToken(guestLogin().getString("name"));
        tap("信箱登錄");
        type("信箱", "bob@example.com");
        type("密碼", "secret1");
        // The server stops after the form is filled, so it is the login request itself that fails.
        game.server.stop();
        tap("登入");
        JSONObject back = loginBack();
        // Even with the server gone the game gets an answer: errorMsg "1" and an empty uid.
        assertEquals("1", back.getString("errorMsg"));
        assertEquals("", back.getString("uid"));
    }

    @Test
    public void j8_nextLoginUsesTheSavedToken() throws Exception {
        // Set before the guest login; the second login below then answers with no tap in between.
        game.setting("autoShowTempWelBackView", "false");
        JSONObject first = guestLogin();
        SdkManager.login();
        JSONObject second = loginBack();
        assertEquals(first.getString("uid"), second.getString("uid"));
        // The second login used the saved token: still one guest login, plus exactly one auto
        // login whose Authorization header is "OAuth " followed by the access_token from the first
        // answer's ext.
        assertEquals(1, game.server.received("/user/guest_login").size());
        List<PublisherServer.Request> auto = game.server.received("/user/auto_login");
        assertEquals(1, auto.size());
        String token = new JSONObject(first.getString("ext")).getString("access_token");
        assertEquals("OAuth " + token, auto.get(0).header("Authorization"));
    }

    @Test
    public void j8_expiredTokenOpensTheLoginViewWithoutAnswer() throws Exception {
        loginWithExpiredToken(guestLogin().getString("name"));
        // The "遊客登入" button shows which page came up.
        assertNotNull(find(Button.class, "遊客登入"));
        assertTrue(game.js().isEmpty());
        // The refused token is tried once, not retried.
        assertEquals(1, game.server.received("/user/auto_login").size());
    }

    @Test
    public void refundedAccountGetsTheReplenishDialogAndNoLogin() throws Exception {
        String guest = guestLogin().getString("name");
        // loginCode sets what the server answers for this account's next login; 3001 brings up a
        // view showing "自助補款", and the game gets no answer.
        LoginApi.account(game.server, guest).loginCode = 3001;
        SdkManager.login();
        assertTrue(Game.await(() -> shows("自助補款")));
        assertTrue(game.js().isEmpty());
    }

    @Test
    public void verificationCode206AsksToVerifyAndCancelOpensTheLoginView() throws Exception {
        String guest = guestLogin().getString("name");
        // Code 206 brings up a "驗證" button; cancelling it falls back to the login view.
        LoginApi.account(game.server, guest).loginCode = 206;
        SdkManager.login();
        assertTrue(Game.await(() -> find(Button.class, "驗證") != null));
        tap("取消");
        assertTrue(Game.await(() -> find(Button.class, "遊客登入") != null));
        // The check searches js() as text, so other messages may be present as long as none is
        // SdkLoginBack.
        assertFalse(game.js().toString().contains("SdkLoginBack"));
    }
}
