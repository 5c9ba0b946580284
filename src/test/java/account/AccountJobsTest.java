/*
 * Drives account flows through FNSDK.invoke and SdkManager the way a person would, tapping and
 * typing into views found by their label, then checks the FN answer, the JS callbacks and the
 * server's recorded requests and accounts. Each test runs on a fresh Game started in start and
 * stopped in stop. call starts an FN invocation whose listener fills an Answer, and answered waits
 * until that listener has run. Flows that answer more than once are checked by resetting the
 * Answer's code and waiting again.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testenv.Screen.find;
import static testenv.Screen.tap;
import static testenv.Screen.type;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.view.forgetpwd.ForgetPwdPresenter;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.Welvaren;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AccountApi;
import standin.LoginApi;
import standin.PublisherServer;
import testenv.Game;
import testenv.Screen;

/** J12-J15 and J7's captcha branch through FNSDK.invoke / demo.SdkManager, the views tapped as a person does. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() {
        game.stop();
    }

    /** An FN call whose answer comes after the person has used the views. */
    private static Game.Answer call(String name) {
        final Game.Answer answer = new Game.Answer();
        // Integer.MIN_VALUE marks "not answered yet", since real codes such as 0 and 1 must not be
        // mistaken for it.
        answer.code = Integer.MIN_VALUE;
        FNSDK.invoke(name, new FNParam(), (code, msg, p) -> {
            answer.code = code;
            answer.msg = msg;
            answer.param = p;
        });
        // Idling the main looper lets the flow put up its view before the test taps it; the answer
        // usually comes later.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static void answered(Game.Answer a, int code) {
        // The answer's msg is the assertion message, so a wrong code shows the server's text.
        assertTrue(Game.await(() -> a.code != Integer.MIN_VALUE));
        assertEquals(a.msg, code, a.code);
    }

    private JSONObject loginBack() throws Exception {
        // Waits for the JSON the login flow passed to the JS callback SdkLoginBack.
        return Screen.back(game, "SdkLoginBack");
    }

    private String guestLogin() throws Exception {
        assertTrue(game.initSDK());
        // With no saved account this login ends as a guest, whose name is returned.
        SdkManager.login();
        return loginBack().getString("name");
    }

    /** J12's path: the guest binds to a new e-mail account from the bind view. */
    private Game.Answer bind(String email) {
        // The answer stays pending until the register tap completes the bind.
        Game.Answer a = call("hw_api_bindTempAccount");
        tap("信箱");
        type("信箱", email);
        type("密碼", "secret1");
        type("確認密碼", "secret1");
        tap("註冊");
        return a;
    }

    @Test
    public void j12_guestBindsToANewEmailAccountThenIsNoGuest() throws Exception {
        String guest = guestLogin();
        // The guest's suid is read before binding, since the bind answer must carry the same one.
        String suid = LoginApi.account(game.server, guest).suid;
        Game.Answer a = bind("dan@example.com");
        // For the bind call 1 is success and 0 failure; the upload-email and cancel calls below
        // use the opposite.
        answered(a, 1);
        assertEquals("dan@example.com", a.param.get("hw_param_bind_username"));
        assertEquals(suid, a.param.get("hw_param_bind_suid"));
        assertNotNull(a.param.get("hw_param_bind_timestamp"));
        assertNotNull(a.param.get("hw_param_bind_suidSignStr"));
        assertEquals("TMP2REGISTER", LoginApi.account(game.server, "dan@example.com").userType);
        // The register request names the guest it converts in tmp_user_name.
        assertEquals(guest, game.server.received("/user/register").get(0).param("tmp_user_name"));
        // Binding answers only the FN caller; it does not send another login callback to JS.
        assertFalse(game.js().toString().contains("SdkLoginBack"));
        // a non-guest gets failure (code 0 untransformed) and no view
        Game.Answer again = call("hw_api_bindTempAccount");
        answered(again, 0);
        assertEquals(BaseLanguageUtils.getValue("該帳號非臨時帳號，無需綁定！"), again.msg);
    }

    @Test
    public void j13_forgotPasswordMailFormResendAndChangePassword() throws Exception {
        // A registered account with a known old password, then a guest login whose tokens are
        // expired on the server before logging in again.
        LoginApi.loginPayload(game.server, "amy@gmail.com", "REGISTER");
        LoginApi.account(game.server, "amy@gmail.com").password = "oldpass1";
        LoginApi.expireTokens(game.server, guestLogin());
        SdkManager.login();
        tap("信箱登錄");
        // wrong password: the dialog's way out is the web page
        type("信箱", "amy@gmail.com");
        type("密碼", "wrong12");
        tap("登入");
        // The dialog for a wrong password comes after the server answers, hence the wait.
        assertTrue(Game.await(() -> find(Button.class, "找回密碼") != null));
        tap("找回密碼");
        // The dialog's button loads the site's find_by_email page in a WebView.
        assertEquals(game.server.getSite() + "user/ucenter/find_by_email", shadowOf(find(WebView.class, null)).getLastLoadedUrl());
        Screen.top().dismiss();

        tap("忘記密碼");
        type("信箱", "amy@gmail.com");
        tap("發送");
        assertTrue(Game.await(() -> find(Button.class, "重新發送") != null));
        tap("重新發送");
        // Two mails are recorded: the first send and the resend.
        assertTrue(Game.await(() -> AccountApi.mails(game.server).size() == 2));
        assertTrue(AccountApi.mails(game.server).get(1).startsWith("amy@gmail.com: "));
        tap("打開信箱");
        // The mail button loads the web mail page for the address's domain.
        assertEquals("https://mail.google.com/", shadowOf(find(WebView.class, null)).getLastLoadedUrl());
        Screen.top().dismiss();
        // a name without an at-sign has no domain: the general page
        SsjjHaiWaiParams open = new SsjjHaiWaiParams();
        open.addObj("loginType", 8);
        open.add("userName", "amy");
        new ForgetPwdPresenter(game.activity, null).onClick(ViewEnum.getViewForgetPwd(), ViewEnum.getComponentBtnSend(), true, open);
        assertEquals("https://mail./", shadowOf(find(WebView.class, null)).getLastLoadedUrl());
        Screen.top().dismiss();

        // The code typed is the one the server last issued.
        type("驗證碼", AccountApi.lastCode(game.server));
        type("新密碼", "newpass1");
        type("確認密碼", "newpass1");
        tap("修改密碼");
        // After the change the login view comes back, and the server holds the new password.
        assertTrue(Game.await(() -> find(Button.class, "登入") != null));
        assertEquals("newpass1", LoginApi.account(game.server, "amy@gmail.com").password);
        type("信箱", "amy@gmail.com");
        type("密碼", "newpass1");
        tap("登入");
        assertEquals("amy@gmail.com", loginBack().getString("name"));
    }

    @Test
    public void j14_uploadEmailWrongThenRightCode() throws Exception {
        String guest = guestLogin();
        // opened and closed from an activity that then ends: the next one shows on the game's
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        Welvaren.getInstance().uploadEmail(gone.get(), null);
        tap("關閉");
        gone.pause().stop().destroy();
        Game.Answer a = call("hw_api_uploadEmail");
        // The dialog's base context is the game's activity, not the destroyed one.
        assertSame(game.activity, ((ContextWrapper) Screen.top().getContext()).getBaseContext());
        type("信箱", "eve@example.com");
        tap("發送驗證碼");
        assertTrue(Game.await(() -> AccountApi.lastCode(game.server) != null));
        // Picks a code that cannot match: "111111" if the real code is "000000", else "000000".
        type("驗證碼", "000000".equals(AccountApi.lastCode(game.server)) ? "111111" : "000000");
        tap("綁定");
        // Here 1 is failure; the mail stays unverified on the server.
        answered(a, 1);
        assertEquals("wrong verify code", a.msg);
        assertEquals("0", LoginApi.account(game.server, guest).mailStatus);
        // Resetting the sentinel lets the same listener's second answer be awaited.
        a.code = Integer.MIN_VALUE;
        type("驗證碼", AccountApi.lastCode(game.server));
        tap("綁定");
        answered(a, 0);
        assertEquals("1", LoginApi.account(game.server, guest).mailStatus);
        // On success the bind button is gone, so the view has closed.
        assertNull(find(Button.class, "綁定"));
    }

    @Test
    public void j15_cancelUserWithPasswordAndCodeThenNextLoginIsANewGuest() throws Exception {
        String guest = guestLogin();
        answered(bind("fay@example.com"), 1);
        // Marks the new account's mail as verified on the server before logging in with it.
        LoginApi.account(game.server, "fay@example.com").mailStatus = "1";
        SdkManager.login();
        assertEquals("fay@example.com", loginBack().getString("name"));
        // opened and closed from an activity that then ends: the next flow shows on the game's
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        Welvaren.getInstance().cancelUser(gone.get(), null);
        // Steps through the cancel flow opened from the other activity and closes each of its
        // views before that activity ends.
        tap("繼續");
        tap("關閉");
        tap("關閉");
        gone.pause().stop().destroy();

        Game.Answer a = call("hw_api_cancelUser");
        assertSame(game.activity, ((ContextWrapper) Screen.top().getContext()).getBaseContext());
        tap("繼續");
        // Both the first view and the next one after tapping are hosted on the game's activity.
        assertSame(game.activity, ((ContextWrapper) Screen.top().getContext()).getBaseContext());
        tap("發送驗證碼");
        assertTrue(Game.await(() -> AccountApi.lastCode(game.server) != null));
        type("密碼", "wrong12");
        type("驗證碼", AccountApi.lastCode(game.server));
        tap("確認註銷");
        // A wrong password with a right code fails with 1 and the server's message.
        answered(a, 1);
        assertEquals("wrong password", a.msg);
        a.code = Integer.MIN_VALUE;
        type("密碼", "secret1");
        tap("確認註銷");
        // After a successful cancel a confirm button appears; tapping it sends the 0 answer.
        assertTrue(Game.await(() -> find(Button.class, "確認") != null));
        tap("確認");
        answered(a, 0);
        // Two cancel requests reached the server: the failed attempt and the successful one.
        assertEquals(2, game.server.received("/user/cancel").size());
        assertNull(LoginApi.account(game.server, "fay@example.com"));
        // The account is gone from the server and no saved user remains locally.
        assertTrue(BaseLoginAdapterImpl.getInstance().getAllUserList().isEmpty());

        SdkManager.login();
        tap("遊客登入");
        JSONObject back = loginBack();
        assertNotEquals(guest, back.getString("name"));
        // The next guest login makes a different guest, marked as a new game user in ext.
        assertEquals("1", new JSONObject(back.getString("ext")).getString("is_new_game_user"));
    }

    @Test
    public void deleteAccountRefusesAGuest() throws Exception {
        guestLogin();
        Game.Answer a = call("hw_api_deleteAccount");
        answered(a, 1);
        assertEquals(BaseLanguageUtils.getValue("遊客帳號需要先綁定正式帳號，才能提交註銷申請"), a.msg);
        // A guest is refused before any cancel request is sent.
        assertTrue(game.server.received("/user/cancel").isEmpty());
    }

    @Test
    public void j7_captchaWhenTheServerAsksWrongThenRightLetters() throws Exception {
        // The server now asks for a captcha before a guest login.
        game.server.data.put(LoginApi.CAPTCHA_REQUIRED, true);
        assertTrue(game.initSDK());
        SdkManager.login();
        // Waits until the login flow has loaded the captcha page into the WebView.
        assertTrue(Game.await(() -> find(WebView.class, null) != null && shadowOf(find(WebView.class, null)).getLastLoadedUrl() != null));
        String page = fetch(shadowOf(find(WebView.class, null)).getLastLoadedUrl());
        // The pages are fetched over HTTP by the test; "????" is a wrong answer, and the next
        // check uses the characters shown.
        page = fetch(checkUrl(page, "????"));
        assertTrue(page.contains("Wrong characters"));
        page = fetch(checkUrl(page, null));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // Passing the captcha alone does not log in; the guest login waits for the WebView to
        // follow the link.
        assertTrue(game.server.received("/user/guest_login").isEmpty());
        shadowOf(find(WebView.class, null)).getWebViewClient().shouldOverrideUrlLoading(find(WebView.class, null), link.group(1));
        assertTrue(loginBack().getString("name").endsWith("@tmp"));
        PublisherServer.Request guest = game.server.received("/user/guest_login").get(0);
        // The guest login carries the link's sessionId and challenge as verify_id and verify_data.
        assertTrue(link.group(1).contains("sessionId=" + guest.param("verify_id") + "&challenge=" + guest.param("verify_data")));
        // The WebView is removed once the login completes.
        assertNull(find(WebView.class, null));
    }

    /** The check URL of a captcha page with answer (null: the characters shown). */
    private String checkUrl(String page, String answer) {
        // The shown characters sit in a bold tag, and the session in a hidden input named session;
        // both must be present.
        Matcher word = Pattern.compile("<b>(\\w+)</b>").matcher(page);
        Matcher session = Pattern.compile("name=\"session\" value=\"(\\w+)\"").matcher(page);
        assertTrue(word.find() && session.find());
        return game.server.getSite() + "captcha/check?session=" + session.group(1) + "&answer=" + (answer == null ? word.group(1) : answer);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
