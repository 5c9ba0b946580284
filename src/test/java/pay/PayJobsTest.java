/*
 * Runs the demo game's pay end to end. Each test logs in through ready() and calls pay, which
 * invokes "pay" with an order FNParam and returns the answer the game receives. Static
 * setPaidForTest switches on BillingClient, Iap and PurchaseClient decide whether a purchase goes
 * through. stop() resets them so they do not carry into later tests. Outcomes are read from three
 * places: the orders the pay server recorded, the requests it received and the purchases still
 * unconsumed in the Play store. Entries in game.server.data such as REFUSE and CONFIG steer the
 * server's answers.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testenv.Screen.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.appevents.AppEventsLogger;
import com.gaa.sdk.iap.PurchaseClient;
import com.huawei.hms.iap.Iap;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.pay.third.ThirdPayManager;

import demo.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.PayApi;
import testenv.Game;

/** J17 pay and J18 currency from FNSDK.invoke through FN, Welvaren and PayProcessor to the store stand-ins and the pay server. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() {
        // All three switches are static, so they are reset before the game stops.
        BillingClient.setPaidForTest(false);
        Iap.setPaidForTest(false);
        PurchaseClient.setPaidForTest(false);
        game.stop();
    }

    /**
     * Every pay test needs an initialised, logged-in SDK; waiting for SdkLoginBack keeps pay from
     * starting before the login has answered.
     */
    private void ready() {
        assertTrue(game.initSDK());
        SdkManager.login();
        assertNotNull(game.awaitJs("SdkLoginBack"));
    }

    /**
     * Fills the FNParam from alternating keys and values, stepping by 2: kv[0] "price" gets kv[1]
     * "0.99", and so on. uid is left empty; the Google test shows the recorded order carries the
     * logged-in user's suid instead.
     */
    private static FNParam order(String productId, String callbackInfo) {
        FNParam p = new FNParam();
        String[] kv = {"price", "0.99", "productId", productId, "productName", "Gems", "productDesc", "60 gems", "productCount", "1",
                "rate", "10", "coinName", "gem", "callbackInfo", callbackInfo, "uid", "", "serverId", "s1", "roleId", "r1",
                "roleName", "Ann", "roleLevel", "12"};
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** The game's pay; a tap less than 1 s after the last is ignored, so the clock moves on first. */
    private Game.Answer pay(String productId, String callbackInfo) {
        // 1100 ms is past the 1 s window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return game.invoke("pay", order(productId, callbackInfo));
    }

    private List<JSONObject> orders() {
        return PayApi.orders(game.server);
    }

    /** What the Play store still holds unconsumed. */
    private List<Purchase> owned() {
        // A separate BillingClient with a no-op listener is used only to query; out and done are
        // final arrays so the callbacks can fill them.
        final List<Purchase> out = new ArrayList<>();
        final boolean[] done = {false};
        final BillingClient c = BillingClient.newBuilder(game.activity).setListener((r, l) -> { }).build();
        c.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult r) {
                // Only in-app products are queried.
                c.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (r2, l) -> {
                    out.addAll(l);
                    done[0] = true;
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // If the query never finishes the assertion fails, instead of an empty list being returned
        // as "nothing owned".
        assertTrue(Game.await(() -> done[0]));
        return out;
    }

    @Test
    public void j17_unpaidByDefaultGivesTheGameItsFailureAndVerifiesNothing() {
        ready();
        Game.Answer a = pay("gem_60", "cb-0");
        // With no switch on, the game gets -1 and "pay failed", and nothing reaches the server or
        // stays in the store.
        assertEquals(-1, a.code);
        assertEquals("pay failed", a.msg);
        assertTrue(orders().isEmpty());
        assertTrue(game.server.received("/pay/google/order").isEmpty());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void j17_paidGoogleOrderIsVerifiedConsumedAndLogged() throws Exception {
        ready();
        BillingClient.setPaidForTest(true);
        Game.Answer a = pay("gem_60", "cb-1");
        assertEquals(1, a.code);
        assertEquals(1, orders().size());
        JSONObject o = orders().get(0);
        // Joining five order fields with spaces checks them all in one comparison.
        assertEquals("google gem_60 s1 r1 cb-1", o.getString("store") + " " + o.getString("product_id") + " "
                + o.getString("server_id") + " " + o.getString("role_id") + " " + o.getString("callback_info"));
        assertEquals(com.welvaren.base.plugin.base.SdkManager.getInstance().getUserInfo().suid, o.getString("uid"));
        // Consumption happens asynchronously, so the test waits until the store holds nothing.
        assertTrue(Game.await(() -> owned().isEmpty()));
        // After the order, the server's APP_CHECKS list contains "1".
        assertTrue(((List<?>) game.server.data.get(PayApi.APP_CHECKS)).contains("1"));
        // the game logs the purchase it was told of
        int fb = AppEventsLogger.recorded().size();
        // The price here is "6", not the order's 0.99, and the event checked below reads "purchase
        // 6.0", so the logged amount comes from this JSON.
        SdkManager.logPayFinish(new JSONObject().put("price", "6").put("productId", "gem_60").put("productName", "Gems")
                .put("productDesc", "60 gems").put("productCount", "1").put("rate", "10").put("coinName", "gem")
                .put("callbackInfo", "cb-1").put("uid", "").put("serverId", "s1").put("roleId", "r1").put("roleName", "Ann")
                .put("roleLevel", "12").toString());
        assertTrue(Game.await(() -> AppEventsLogger.recorded().size() > fb));
        assertTrue(AppEventsLogger.recorded().get(fb).contains("purchase 6.0"));
    }

    @Test
    public void j17_refusedOrderStaysUnconsumedAndIsReplenishedAtTheNextStart() {
        game.setting("autoShowTempWelBackView", "false");
        ready();
        BillingClient.setPaidForTest(true);
        // With REFUSE set the server turns the order down: the game gets -1, no order is recorded
        // and the purchase stays unconsumed.
        game.server.data.put(PayApi.REFUSE, "maintenance");
        assertEquals(-1, pay("gem_300", "cb-2").code);
        assertTrue(orders().isEmpty());
        assertEquals(1, owned().size());

        game.server.data.remove(PayApi.REFUSE);
        // The store switch goes off, so any order at the next start can only come from the
        // purchase already held.
        BillingClient.setPaidForTest(false);
        // the next start of the game: init and login again
        BaseLoginAdapterImpl.getInstance().release();
        BaseLoginAdapterImpl.getInstance().clearLoginView();
        SdkManager._sdkInit = false;
        SdkManager._sdkLoginCall = false;
        SdkManager.initSDK();
        // Two init log lines, one from the first start and one from this one.
        assertTrue(Game.await(() -> Game.countLog("fytest", "初始化成功") == 2));
        SdkManager.login();
        assertNotNull(game.awaitJs("SdkLoginBack"));
        // After the new login the held purchase is credited under its original callback info and
        // the store ends empty.
        assertTrue(Game.await(() -> orders().size() == 1));
        assertEquals("cb-2", orders().get(0).optString("callback_info"));
        assertTrue(Game.await(() -> owned().isEmpty()));
    }

    @Test
    public void j17_productNotInTheStoreIsReportedAndNotBought() {
        ready();
        BillingClient.setPaidForTest(true);
        final int[] answers = {0};
        // Same 1.1 s step as pay(); this test calls FNSDK.invoke directly so it can count answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        FNSDK.invoke("pay", order("gem_unknown", "cb-6"), (code, msg, param) -> answers[0]++);
        // The unknown product is reported to /report/error with code "104004".
        assertTrue(Game.await(() -> game.server.received("/report/error").stream().anyMatch(r -> "104004".equals(r.param("code")))));
        // No answer reaches the game here, unlike the unpaid case, which answers -1.
        assertEquals(0, answers[0]);
        assertTrue(owned().isEmpty());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void j17_huaweiChannelPaysThroughTheFactory() {
        // Set before ready() so init chooses the pay for this channel.
        game.setting("channelId", "huawei");
        ready();
        // Before Iap is switched on, the first pay fails with -1.
        assertEquals(-1, pay("gem_60", "cb-h0").code);
        Iap.setPaidForTest(true);
        Game.Answer a = pay("gem_60", "cb-h1");
        assertEquals(1, a.code);
        assertEquals(1, orders().size());
        assertEquals("huawei cb-h1 s1", orders().get(0).optString("store") + " " + orders().get(0).optString("callback_info")
                + " " + orders().get(0).optString("server_id"));
        // The Play store is not touched on this channel.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void j17_oneStoreChannelPaysThroughTheFactory() {
        // Set before ready() so init chooses the pay for this channel.
        game.setting("channelId", "onestore");
        ready();
        assertEquals(-1, pay("gem_60", "cb-o0").code);
        PurchaseClient.setPaidForTest(true);
        assertEquals(1, pay("gem_60", "cb-o1").code);
        assertEquals(1, orders().size());
        assertEquals("onestore cb-o1 r1", orders().get(0).optString("store") + " " + orders().get(0).optString("callback_info")
                + " " + orders().get(0).optString("role_id"));
    }

    @Test
    public void j18_currencyCodeOfAProduct() {
        ready();
        FNParam p = new FNParam();
        p.put("hw_param_product_id", "gem_60");
        // A known product answers 0 with its currency code in the answer's param; an unknown
        // product or a missing id answers 1.
        Game.Answer a = game.invoke("hw_api_getPurchaseProductCurrencyCode", p);
        assertEquals(0, a.code);
        assertEquals("USD", a.param.get("hw_param_product_currency_code"));
        p.put("hw_param_product_id", "gem_unknown");
        assertEquals(1, game.invoke("hw_api_getPurchaseProductCurrencyCode", p).code);
        assertEquals(1, game.invoke("hw_api_getPurchaseProductCurrencyCode", new FNParam()).code);
    }

    @Test
    public void webPayIsOfferedFromTheServersRoleLevel() throws Exception {
        ((JSONObject) game.server.data.get(PayApi.CONFIG)).put("third_pay", "1").put("third_pay_level", "10");
        ready();
        // the answer is applied, not only asked for
        assertTrue(Game.await(() -> ThirdPayManager.getLocalLevel() == 10));
        FNParam low = order("gem_60", "cb-4");
        // Level 9 is below 10: the game gets -1 and no new dialog opens, which is checked by
        // identity against the latest dialog from before.
        low.put("roleLevel", "9");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(-1, game.invoke("pay", low).code);
        assertSame(before, ShadowDialog.getLatestDialog());

        // The order's default role level of 12 passes, so a choice dialog opens.
        pay("gem_60", "cb-5");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 1 loads the server's pay/web page in a WebView, with product and callback
        // info in the query.
        shadowOf(choice).clickOnItem(1);
        String url = shadowOf(find(WebView.class, null)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(game.server.getSite() + "pay/web?") && url.contains("product_id=gem_60") && url.contains("callback_info=cb-5"));
    }

    @Test
    public void payOffInTheServerConfigStartsNoOrder() throws Exception {
        ((JSONObject) game.server.data.get(PayApi.CONFIG)).put("official_pay", "0");
        ready();
        assertTrue(Game.await(() -> !ThirdPayManager.isOfficialPayEnabled()));
        BillingClient.setPaidForTest(true);
        final int[] answers = {0};
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        FNSDK.invoke("pay", order("gem_60", "cb-3"), (code, msg, param) -> answers[0]++);
        // Waits for the app check request, then drains the main looper so any late answer would
        // have been counted before the check.
        assertTrue(Game.await(() -> !game.server.received("/pay/app_check").isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers[0]);
        assertTrue(owned().isEmpty());
        assertTrue(game.server.received("/pay/google/order").isEmpty());
    }
}
