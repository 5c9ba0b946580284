/*
 * Tests translation, Facebook and VK sharing, the VK group join, language and region choice, and
 * the SDK data, Firebase token, by-name invoke and update calls. Each call is sent by name through
 * FNSDK.invoke on Robolectric. A Call starts its invoke when it is built and records the answer
 * through FNBack; answer() waits for that answer. A test can therefore start a call, drive dialogs
 * with click and reply, and collect the result afterwards. Setup clears any Facebook token and VK
 * session before initSDK, and guest() logs in once to learn the guest's name.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanvelor.fnsdk.lib.sdk.FNBack;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.vk.sdk.VKSdk;
import com.welvaren.base.plugin.base.login.protocol.ProtocolDialogHelper;

import demo.SdkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.LoginApi;
import testenv.Game;
import testenv.Screen;

/** J23-J27 through FNSDK.invoke (hw_api_* names) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
        // a fresh device: nobody signed in to Facebook or VK
        AccessToken.setCurrentAccessToken(null);
        VKSdk.logout();
        assertTrue(game.initSDK());
    }

    @After
    public void stop() {
        game.stop();
    }

    static FNParam param(String... kv) {
        FNParam p = new FNParam();
        // Keys and values alternate, so the argument count must be even; an odd count reads past
        // the array.
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** An FN call whose answer is awaited later. */
    static class Call implements FNBack {
        /**
         * done is volatile so the polling in answer() sees a write made on another thread. code,
         * msg and param are set before done, so they are visible once done reads true.
         */
        volatile boolean done;
        int code;
        String msg;
        FNParam param;

        Call(String name, FNParam p) {
            // Building a Call is what sends the request. A Call that is never asked for its answer
            // still runs, as with the second share in the language test.
            FNSDK.invoke(name, p, this);
        }

        @Override
        public void onBack(int code, String msg, FNParam param) {
            this.code = code;
            this.msg = msg;
            this.param = param;
            done = true;
        }

        Call answer() {
            // Fails the test if no answer came while Game.await waited. Returning this allows
            // chains such as new Call(...).answer().code.
            assertTrue("no answer", Game.await(() -> done));
            return this;
        }
    }

    /** First run: the silent guest login; answers the guest's name. */
    private String guest() throws Exception {
        SdkManager.login();
        String line = game.awaitJs("SdkLoginBack");
        // The name is parsed from the JSON between the first '{' and the last '}' of the
        // SdkLoginBack line.
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1)).getString("name");
    }

    private void reply(int result, Intent data) {
        // Waits until the game has started an activity for a result, takes it off the queue and
        // feeds result and data back to the game as that activity's answer. Successive replies
        // answer successive started activities in order.
        assertTrue(Game.await(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null));
        IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        shadowOf(game.activity).receiveResult(started.intent, result, data);
    }

    private static Intent account(String name) {
        // The account name travels as the scheme-specific part of an account URI, for example
        // account:bob.
        return new Intent().setData(Uri.fromParts("account", name, null));
    }

    @Test
    public void j23_translateContentAndBatch() throws Exception {
        Call one = new Call("hw_api_translateContent", param("hw_param_translate_content", "a<b",
                "hw_param_translate_target", "ru", "hw_param_translate_ext", "x1")).answer();
        assertEquals(1, one.code);
        // The result is the content behind a target prefix, as in (ru) a<b, while the ext value is
        // echoed unchanged.
        assertEquals("(ru) a<b", one.param.get("hw_param_translate_result"));
        assertEquals("x1", one.param.get("hw_param_translate_ext"));
        // the content travels escaped and signed by its md5
        assertEquals("a&lt;b", game.server.received("/translate/ms").get(0).param("content"));

        FNParam item = param("id", "7", "text", "hi & bye");
        FNParam batch = param("hw_param_translate_target", "de");
        // The batch content is a list of FNParam items set with putObj. Each item comes back in a
        // JSON array string with its id and translated text.
        batch.putObj("hw_param_translate_content", Arrays.asList(item));
        Call many = new Call("hw_api_translateBatch", batch).answer();
        assertEquals(0, many.code);
        JSONObject out = new JSONArray(many.param.get("hw_param_translate_result")).getJSONObject(0);
        assertEquals("(de) hi & bye", out.getString("text"));
        assertEquals("7", out.getString("id"));
    }

    @Test
    public void j23_emptyContentFailsWithoutRequest() {
        Call call = new Call("hw_api_translateContent", param("hw_param_translate_content", "")).answer();
        // Success codes differ between the two translate calls. A single translation answers 1 on
        // success and 0 on failure; the batch answers 0 on success and 1 on failure.
        assertEquals(0, call.code);
        assertTrue(game.server.received("/translate/ms").isEmpty());
        // a batch with neither a list nor a string is answered as a failure too
        assertEquals(1, new Call("hw_api_translateBatch", param("hw_param_translate_target", "de")).answer().code);
        assertTrue(game.server.received("/translate/ms_batch").isEmpty());
    }

    @Test
    public void j24_shareThenRewardStatusAtServer() throws Exception {
        String guest = guest();
        FNParam role = param("hw_param_fb_roleId", "r1", "hw_param_fb_serverId", "s1");
        Call share = new Call("hw_api_fbShowShareDialog", role);
        // The share dialog's button first needs a Facebook sign-in and then opens the share sheet.
        // The two reply calls answer them in that order.
        click("Share on Facebook");
        reply(Activity.RESULT_OK, account("bob")); // Facebook sign-in first
        reply(Activity.RESULT_OK, null);           // then the share sheet
        share.answer();
        assertEquals(1, share.code);
        assertEquals("fb_shared", share.param.get("type_shared"));
        // The update report reaches the server after the game's answer, so it is awaited. Only one
        // status lookup was made for the share.
        assertTrue(Game.await(() -> !game.server.received("/social/update").isEmpty()));
        assertEquals("true", game.server.received("/social/update").get(0).param("fb_shared"));
        assertEquals(1, game.server.received("/social/status").size());

        // the like dialog: shared again the same day (server's record): no second reward
        Call like = new Call("hw_api_fbShowLikeDialog", role);
        click("Share on Facebook");
        reply(Activity.RESULT_OK, null);
        like.answer();
        // A second share on the same day answers 0 with msg "1" and sends no second update. Only
        // one reply is needed because the Facebook account from the first share is still current.
        assertEquals(0, like.code);
        assertEquals("1", like.msg);
        assertEquals(1, game.server.received("/social/update").size());
        // The guest account is still present at the server after both shares.
        assertNotNull(LoginApi.account(game.server, guest));
    }

    @Test
    public void j24_withoutTheServerRecordTheDeviceRecordCounts() throws Exception {
        LoginApi.expireTokens(game.server, guest()); // status and update now answer 401
        FNParam role = param("hw_param_fb_roleId", "r2", "hw_param_fb_serverId", "s2");
        Call first = new Call("hw_api_fbShowShareDialog", role);
        click("Share on Facebook");
        reply(Activity.RESULT_OK, account("bob"));
        reply(Activity.RESULT_OK, null);
        // With status and update refused, the second share is still treated as a repeat (0, "1").
        // That comes from the record kept on the device.
        assertEquals(1, first.answer().code);
        Call second = new Call("hw_api_fbShowShareDialog", role);
        click("Share on Facebook");
        reply(Activity.RESULT_OK, null);
        assertEquals(0, second.answer().code);
        assertEquals("1", second.msg);
    }

    @Test
    public void j25_joinVkGroupAfterVkSignIn() throws Exception {
        // a missing or empty group id is refused like a non-digit one
        assertEquals("Invail groupId: null", new Call("hw_api_joinVKGroup", new FNParam()).answer().msg);
        assertEquals("Invail groupId: ", new Call("hw_api_joinVKGroup", param("hw_param_vk_group_id", "")).answer().msg);
        String guest = guest();
        // no VK sign-in yet: the join waits for one
        Call join = new Call("hw_api_joinVKGroup", param("hw_param_vk_group_id", "12345", "hw_param_vk_group_link", "https://vk.com/club12345"));
        // Idling runs all the queued main-thread work, yet the join has no answer, because it
        // waits for a VK sign-in.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(join.done);
        // Once the guest's tokens expire, SdkManager.login offers the VK button. Signing in there
        // as carol completes the waiting join with one groups.join request.
        LoginApi.expireTokens(game.server, guest);
        SdkManager.login();
        click("VK");
        reply(Activity.RESULT_OK, account("carol"));
        join.answer();
        assertEquals(1, join.code);
        assertEquals("Join vk group success", join.msg);
        assertEquals(1, game.server.received("/vk/method/groups.join").size());

        // signed in now: the next join asks at once and finds the membership
        Call again = new Call("hw_api_joinVKGroup", param("hw_param_vk_group_id", "12345", "hw_param_vk_group_link", "x")).answer();
        assertEquals(0, again.code);
        assertEquals("already join", again.msg);
        // nothing is pending any more: the next VK sign-in is a login again, and no join repeats
        click("VK");
        reply(Activity.RESULT_OK, account("carol"));
        // This VK sign-in answers the game as a login whose line contains carol@vk, and the join
        // count stays at one.
        assertTrue(game.awaitJs("SdkLoginBack").contains("carol@vk"));
        assertEquals(1, game.server.received("/vk/method/groups.join").size());

        // J24 on VK: title, link and text reach the VK share dialog
        Call share = new Call("hw_api_fbShowShareDialog", param("hw_param_fb_roleId", "r1", "hw_param_fb_serverId", "s1"));
        click("Share on VK");
        assertTrue(Game.await(() -> find("Post") != null));
        AlertDialog vk = (AlertDialog) ShadowDialog.getLatestDialog();
        // The VK share dialog's message is the share text and the link on two lines.
        assertEquals("A new game\nhttps://example.com/game", shadowOf(vk).getMessage().toString());
        click("Post");
        share.answer();
        assertEquals(1, share.code);
        assertEquals("vk_shared", share.param.get("type_shared"));
        // the report goes without waiting, after the game's answer
        assertTrue(Game.await(() -> !game.server.received("/social/update").isEmpty()));
        assertEquals("true", game.server.received("/social/update").get(0).param("vk_shared"));
    }

    @Test
    public void j26_selectLanguageAndRegion() throws Exception {
        guest();
        Call share = new Call("hw_api_fbShowShareDialog", param("hw_param_fb_roleId", "r1", "hw_param_fb_serverId", "s1"));
        assertNotNull(await("Share on Facebook"));
        click("Close");
        // The language code is accepted with spaces around it and in capitals. Afterwards the same
        // share dialog shows its title and close button in the chosen language. The first share,
        // only closed, still has no answer.
        Call hk = new Call("hw_api_selectLanguage", param("hw_param_language_type", " HK ")).answer();
        assertEquals(1, hk.code);
        new Call("hw_api_fbShowShareDialog", param("hw_param_fb_roleId", "r1", "hw_param_fb_serverId", "s1"));
        assertNotNull(await("Facebook分享"));
        click("關閉");
        assertFalse(share.done);

        Call bad = new Call("hw_api_selectLanguage", param("hw_param_language_type", "xx")).answer();
        // An unknown code answers 0 with "Switch fail".
        assertEquals(0, bad.code);
        assertEquals("Switch fail", bad.msg);

        // the SDK's region: the game started again for Korea
        game.stop();
        // The region is a start-time setting, so the game is stopped and started again with region
        // kr before initSDK.
        game = Game.start().setting("region", "kr");
        assertTrue(game.initSDK());
        Call region = new Call("hw_api_getRegionInfo", new FNParam()).answer();
        assertEquals(1, region.code);
        assertEquals("kr", region.param.get("hw_param_region"));
    }

    @Test
    public void j26_englishTermsWelcomeBackAndLoginViews() throws Exception {
        assertEquals(1, new Call("hw_api_selectLanguage", param("hw_param_language_type", "en")).answer().code);
        // Clearing the agreed flag makes login show the terms dialog first. Its Agree button must
        // be tapped before SdkLoginBack comes.
        ProtocolDialogHelper.setAgreed(game.activity, false);
        SdkManager.login();
        showsEnglish("Agree");
        click("Agree");
        assertNotNull(game.awaitJs("SdkLoginBack"));
        // switchUser then walks through the welcome-back, account-choice, e-mail login and
        // register views. Each is checked for CJK text once its button shows.
        SdkManager.switchUser();
        showsEnglish("Enter game");
        click("Switch account");
        showsEnglish("Play as guest");
        click("Log in with e-mail");
        showsEnglish("Log in");
        Screen.tap("註冊");
        showsEnglish("Register");
    }

    /** Waits for the button; the top dialog then shows no CJK text. */
    private static void showsEnglish(String button) {
        await(button);
        // The scan returns the offending texts joined by "; ", so a failure lists them; an empty
        // string means none was found.
        assertEquals("", cjk(Screen.top().getWindow().getDecorView()));
    }

    private static String cjk(View v) {
        String out = "";
        if (v instanceof TextView && v.isShown()) {
            // Text and hint are both checked, joined by a space. A null hint shows up as the word
            // null, which holds no CJK.
            String t = ((TextView) v).getText() + " " + ((TextView) v).getHint();
            // The ranges cover U+3000 to U+9FFF (CJK punctuation, kana and unified ideographs) and
            // the fullwidth forms U+FF00 to U+FFEF. (?s) lets . cross line breaks, so multi-line
            // text is matched too.
            out = t.matches("(?s).*[\\u3000-\\u9fff\\uff00-\\uffef].*") ? t + "; " : "";
        }
        // Children are visited even under a hidden parent. Their own isShown is false when any
        // ancestor is hidden, so they add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += cjk(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    @Test
    public void j27_sdkDataFirebaseInvokeAndUpdate() {
        Call data = new Call("hw_api_getSdkData", param("hw_param_extra_data_type", "firebase")).answer();
        assertEquals(0, data.code);
        String token = data.param.get("hw_param_firebaseToken");
        assertTrue(token, token != null && !token.isEmpty());
        assertNotNull(data.param.get("hw_param_osVersion"));

        Call fcm = new Call("hw_api_getFirebaseToken", new FNParam()).answer();
        assertEquals(1, fcm.code);
        // Both calls report the same token. getSdkData succeeds with code 0, while
        // getFirebaseToken succeeds with 1.
        assertEquals(token, fcm.param.get("hw_param_firebaseToken"));

        FNParam byName = param("hw_param_invoke_method_name", "translateContent");
        // The inner call's params are nested as an FNParam object. Its result comes back nested
        // the same way, under hw_param_invoke_method_result.
        byName.putObj("hw_param_invoke_method_params", param("hw_param_translate_content", "hi", "hw_param_translate_target", "ko"));
        Call invoked = new Call("hw_api_invoke", byName).answer();
        assertEquals(0, invoked.code);
        assertEquals("(ko) hi", ((FNParam) invoked.param.getObj("hw_param_invoke_method_result")).get("hw_param_translate_result"));
        Call unknown = new Call("hw_api_invoke", param("hw_param_invoke_method_name", "noSuchMethod")).answer();
        assertEquals(1, unknown.code);
        // An unknown name answers code 1 with no result object at all.
        assertNull(unknown.param.getObj("hw_param_invoke_method_result"));
        // a facade method that answers no listener is not one to call by name
        assertEquals(1, new Call("hw_api_invoke", param("hw_param_invoke_method_name", "isLogin")).answer().code);

        Call update = new Call("checkUpdateHW", new FNParam()).answer();
        assertEquals(1, update.code);
        assertEquals("no update", update.msg);
        // names invoke has no branch for are not reported as supported
        assertFalse(FNSDK.isSupport("hw_api_cfgData") || FNSDK.isSupport("hw_api_getFNDeviceId"));
    }

    private static Button await(String text) {
        // Polls the shown dialogs until a visible button with exactly this text exists, then looks
        // it up once more to return it.
        assertTrue("no button " + text, Game.await(() -> find(text) != null));
        return find(text);
    }

    private static void click(String text) {
        // Moves the looper clock 1100 ms before looking for the button, so delayed work queued by
        // the previous step runs. It idles after the click so that the click's effects run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        await(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, so a button on the top dialog wins over one with the
        // same text below it. Dismissed dialogs stay in the shown list and are skipped by
        // isShowing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                Button b = find((ViewGroup) dialogs.get(i).getWindow().getDecorView(), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // The search is depth first in child order. Only a shown Button whose text equals the
            // label exactly matches; any other view group is searched in turn.
            if (v instanceof Button && v.isShown() && text.contentEquals(((TextView) v).getText())) return (Button) v;
            if (v instanceof ViewGroup) {
                Button b = find((ViewGroup) v, text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
