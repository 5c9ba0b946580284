package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.LoginApi;
import standin.PublisherServer;
import testenv.Game;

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
        // the next test is a new process: the login adapter starts unbuilt
        BaseLoginAdapterImpl.getInstance().release();
        BaseLoginAdapterImpl.getInstance().clearLoginView();
    }

    private JSONObject loginBack() throws Exception {
        String line = game.awaitJs("SdkLoginBack");
        assertNotNull("no SdkLoginBack", line);
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
    }

    /** The first run's silent guest login; returns its SdkLoginBack. */
    private JSONObject guestLogin() throws Exception {
        assertTrue(game.initSDK());
        SdkManager.login();
        return loginBack();
    }

    /** The next login with an expired token: answers 401 and leaves the login view up. */
    private void loginWithExpiredToken(String username) {
        LoginApi.expireTokens(game.server, username);
        SdkManager.login();
        assertTrue(Game.await(() -> find(Button.class, "信箱登錄") != null || find(Button.class, "登入") != null));
    }

    /** The view of type and text (a text key of BaseLanguageUtils; EditTexts by hint) in the showing dialogs, newest first. */
    private static <T extends TextView> T find(Class<T> type, String key) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                T found = find((ViewGroup) dialogs.get(i).getWindow().getDecorView(), type, BaseLanguageUtils.getValue(key));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends TextView> T find(ViewGroup group, Class<T> type, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v) && v.isShown() && (text.contentEquals(((TextView) v).getText())
                    || v instanceof EditText && text.contentEquals(((EditText) v).getHint()))) {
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

    /** A tap as a person makes it (a second apart, so the double-tap guard lets it through). */
    private static void click(Class<? extends TextView> type, String key) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView v = find(type, key);
        assertNotNull(key, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(String hint, String text) {
        find(EditText.class, hint).setText(text);
    }

    private static boolean dialogShows(String key) {
        return find(TextView.class, key) != null;
    }

    @Test
    public void j7_firstRunIsASilentGuestLoginAfterTheCaptchaQuestion() throws Exception {
        JSONObject back = guestLogin();
        String name = back.getString("name");
        assertTrue(name, name.endsWith("@tmp"));
        assertEquals(LoginApi.account(game.server, name).suid, back.getString("uid"));
        assertEquals("1", new JSONObject(back.getString("ext")).getString("is_new_game_user"));
        assertEquals(1, game.server.received("/captcha/need").size());
        PublisherServer.Request guest = game.server.received("/user/guest_login").get(0);
        assertEquals(AppInfo.getInstance().getDid(), guest.param("did"));
        assertNull(guest.param("verify_id"));
    }

    @Test
    public void j7_registerTypedIntoTheLoginViewThenWrongAndRightPassword() throws Exception {
        String guest = guestLogin().getString("name");
        loginWithExpiredToken(guest);
        assertTrue(game.js().isEmpty());
        click(Button.class, "信箱登錄");
        click(TextView.class, "註冊");
        type("信箱", "ann@example.com");
        type("密碼", "secret1");
        type("確認密碼", "secret1");
        click(Button.class, "註冊");
        JSONObject back = loginBack();
        assertEquals("ann@example.com", back.getString("name"));
        assertEquals(LoginApi.account(game.server, "ann@example.com").suid, back.getString("uid"));

        // the expired account's saved name is offered on the e-mail page
        loginWithExpiredToken("ann@example.com");
        assertEquals("ann@example.com", find(EditText.class, "信箱").getText().toString());
        type("密碼", "wrong12");
        click(Button.class, "登入");
        assertTrue(Game.await(() -> dialogShows("帳號或密碼輸入錯誤")));
        assertTrue(game.js().isEmpty());
        click(Button.class, "再試一次");
        type("密碼", "secret1");
        click(Button.class, "登入");
        assertEquals(back.getString("uid"), loginBack().getString("uid"));
    }

    @Test
    public void j7_accountLoginWithTheServerDownAnswersMinusOne() throws Exception {
        loginWithExpiredToken(guestLogin().getString("name"));
        click(Button.class, "信箱登錄");
        type("信箱", "bob@example.com");
        type("密碼", "secret1");
        game.server.stop();
        click(Button.class, "登入");
        JSONObject back = loginBack();
        assertEquals("1", back.getString("errorMsg"));
        assertEquals("", back.getString("uid"));
    }

    @Test
    public void j8_nextLoginUsesTheSavedToken() throws Exception {
        game.setting("autoShowTempWelBackView", "false");
        JSONObject first = guestLogin();
        SdkManager.login();
        JSONObject second = loginBack();
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertEquals(1, game.server.received("/user/guest_login").size());
        List<PublisherServer.Request> auto = game.server.received("/user/auto_login");
        assertEquals(1, auto.size());
        String token = new JSONObject(first.getString("ext")).getString("access_token");
        assertEquals("OAuth " + token, auto.get(0).header("Authorization"));
    }

    @Test
    public void j8_expiredTokenOpensTheLoginViewWithoutAnswer() throws Exception {
        loginWithExpiredToken(guestLogin().getString("name"));
        assertNotNull(find(Button.class, "遊客登入"));
        assertTrue(game.js().isEmpty());
        assertEquals(1, game.server.received("/user/auto_login").size());
    }

    @Test
    public void refundedAccountGetsTheReplenishDialogAndNoLogin() throws Exception {
        String guest = guestLogin().getString("name");
        LoginApi.account(game.server, guest).loginCode = 3001;
        SdkManager.login();
        assertTrue(Game.await(() -> dialogShows("自助補款")));
        assertTrue(game.js().isEmpty());
    }

    @Test
    public void verificationCode206AsksToVerifyAndCancelOpensTheLoginView() throws Exception {
        String guest = guestLogin().getString("name");
        LoginApi.account(game.server, guest).loginCode = 206;
        SdkManager.login();
        assertTrue(Game.await(() -> find(Button.class, "驗證") != null));
        click(Button.class, "取消");
        assertTrue(Game.await(() -> find(Button.class, "遊客登入") != null));
        assertFalse(game.js().toString().contains("SdkLoginBack"));
    }
}
