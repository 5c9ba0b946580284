/*
 * Stand-in for the publisher's pay server: app check, the player's pay switches, the web pay page,
 * and order verification per store (Google Play, Huawei, OneStore). A verified purchase is
 * credited once to the player (s.data["pay.orders"], a list of JSONObject); crediting it again
 * answers success, so a replenished order can be consumed. s.data["pay.config"] (JSONObject) holds
 * the switches (third_pay_url relative to the site); s.data["pay.refuse"] (a String reason), when set, makes every verification fail.
 */
package standin;

import com.gaa.sdk.iap.PurchaseClient;
import com.huawei.hms.iap.Iap;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayApi {
    public static final String ORDERS = "pay.orders";
    public static final String CONFIG = "pay.config";
    public static final String REFUSE = "pay.refuse";
    public static final String APP_CHECKS = "pay.appChecks";
    /** The developer's Play licence key (public half), as in the app's manifest. */
    /** The key of the app's client (demo_client). */
    static final String CLIENT_KEY = "demo_client_key";
    static final String GOOGLE_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCE6STreyMD6ajRN5q95QZcg+xkojG3ipWdXqT5EBK0mQFmQ4VMOhWGUHHFekdzJo8ZXxrse9ihGT8CexzHhkCSK5uTBZ/2UNrhwf16nh1mV6pcISkky+yv0SAkN6mxwVAaqtQR6sbdG/tF0eIdlNxjbvRkJLm35B3pwK+QESGXTwIDAQAB";

    static void register(final PublisherServer s) {
        s.data.put(ORDERS, new CopyOnWriteArrayList<JSONObject>());
        s.data.put(APP_CHECKS, new CopyOnWriteArrayList<String>());
        try {
            s.data.put(CONFIG, new JSONObject().put("official_pay", "1").put("third_pay", "0").put("third_pay_level", "0")
                    .put("direct_third_pay", "0").put("third_pay_url", "pay/web"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("/pay/app_check", req -> {
            String verdict = appCheck(req.param("wjtcaohsiek"));
            ((List<String>) s.data.get(APP_CHECKS)).add(verdict);
            return verdict;
        });
        s.route("/pay/config", req -> {
            JSONObject config = new JSONObject(s.data.get(CONFIG).toString());
            return config.put("third_pay_url", s.getSite() + config.getString("third_pay_url"));
        });
        s.route("/pay/web", req -> new PublisherServer.Raw(200, "text/html; charset=utf-8",
                ("<!doctype html><html><body><h3>Web pay</h3><p>product " + req.param("product_id") + " for role "
                        + req.param("role_id") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        s.route("/pay/google/order", req -> {
            String data = value(req, "originalData");
            refuseUnless(s, googleSigned(data, value(req, "signature")), 1001, "signature mismatch");
            JSONObject p = new JSONObject(data);
            String uid = req.param("uid");
            refuseUnless(s, playerToken(s, uid, req.param("token")), 1002, "order not of this player");
            refuseUnless(s, payloadSigned(req), 1003, "payload signature mismatch");
            return credit(s, "google", p.getString("orderId"), p.getString("productId"), uid, req.param("server_id"), req.param("role_id"), req.param("callback_info"));
        });
        s.route("/pay/google/obtain", req -> {
            String data = req.param("originalData");
            refuseUnless(s, googleSigned(data, req.param("signature")), 1001, "signature mismatch");
            JSONObject p = new JSONObject(data);
            return credit(s, "google", p.getString("purchaseToken"), p.getString("productId"), req.param("uid"), req.param("server_id"), "", "");
        });
        s.route("/pay/huawei/order", req -> {
            LoginApi.Account a = LoginApi.player(s, req);
            String data = Iap.verify(req.param("purchaseToken"));
            refuseUnless(s, data != null && data.equals(req.param("inAppPurchaseData")), 1001, "purchase not verified by Huawei");
            JSONObject p = new JSONObject(data);
            return credit(s, "huawei", p.getString("orderId"), p.getString("productId"), a.suid, req.param("server_id"), req.param("role_id"), req.param("callback_info"));
        });
        s.route("/pay/onestore/order", req -> {
            LoginApi.Account a = LoginApi.player(s, req);
            String data = req.param("originalData");
            refuseUnless(s, PurchaseClient.verify(data, req.param("signature")), 1001, "purchase not verified by OneStore");
            JSONObject p = new JSONObject(data);
            return credit(s, "onestore", p.getString("orderId"), p.getString("productId"), a.suid, req.param("server_id"), req.param("role_id"), req.param("callback_info"));
        });
    }

    /** The player's credited orders. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> orders(PublisherServer s) {
        return (List<JSONObject>) s.data.get(ORDERS);
    }

    private static String credit(PublisherServer s, String store, String orderId, String productId, String uid,
                                 String serverId, String roleId, String callbackInfo) throws Exception {
        for (JSONObject o : orders(s)) {
            if (o.getString("store").equals(store) && o.getString("order_id").equals(orderId)) {
                return "already delivered";
            }
        }
        orders(s).add(new JSONObject().put("store", store).put("order_id", orderId).put("product_id", productId)
                .put("uid", uid).put("server_id", serverId).put("role_id", roleId).put("callback_info", callbackInfo));
        return "delivered";
    }

    private static void refuseUnless(PublisherServer s, boolean ok, int code, String msg) throws PublisherServer.ApiError {
        Object refuse = s.data.get(REFUSE);
        if (refuse != null) {
            throw new PublisherServer.ApiError(1004, refuse.toString());
        }
        if (!ok) {
            throw new PublisherServer.ApiError(code, msg);
        }
    }

    /** payload_sig = md5(payload + client key + time), with the request's own time. */
    private static boolean payloadSigned(PublisherServer.Request req) {
        return InitApi.md5(value(req, "payload") + CLIENT_KEY + req.param("time")).equals(value(req, "payload_sig"));
    }

    /** "1" for a live App Check token of an app, "0" otherwise. */
    private static String appCheck(String token) {
        try {
            JSONObject t = new JSONObject(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
            return !t.optString("app").isEmpty() && t.getLong("exp") > System.currentTimeMillis() ? "1" : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    private static boolean googleSigned(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(GOOGLE_PUBLIC_KEY))));
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether token is the md5 of a live access token of the account uid. */
    private static boolean playerToken(PublisherServer s, String uid, String token) {
        for (Map.Entry<String, Object[]> t : LoginApi.tokens(s).entrySet()) {
            LoginApi.Account a = LoginApi.accounts(s).get((String) t.getValue()[0]);
            if (a != null && a.suid.equals(uid) && InitApi.md5(t.getKey()).equals(token) && (Long) t.getValue()[1] > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /** Google's order sends some fields as headers (replenish) and others as params (pay). */
    private static String value(PublisherServer.Request req, String name) {
        String v = req.param(name);
        return v != null ? v : req.header(name);
    }
}
