// Stand-in for the OneStore IAP SDK and OneStore's purchase server. A purchase answers unpaid
// (RESULT_PAYMENT_FAILED) unless a test calls setPaidForTest(true); a paid one is a JSON record
// with a signature (HMAC-SHA256 under the app's licence key) kept until consumed. Answers
// arrive on the main thread.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PurchaseClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_PAYMENT_FAILED = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String LICENSE_KEY = "onestore-standin-license";
    private static final Map<String, String> OWNED = new ConcurrentHashMap<>();
    private static volatile boolean sPaid;

    public interface PurchaseListener {
        void onResult(int code, String message, String originalJson, String signature);
    }

    public interface ConsumeListener {
        void onResult(int code, String message);
    }

    /** Test hook: the store charges (true) or leaves unpaid (false) the purchases that follow. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public static void launchPurchaseFlow(Activity activity, final String productId, final String developerPayload, final PurchaseListener l) {
        final boolean paid = sPaid;
        final String pkg = activity.getPackageName();
        post(() -> {
            if (!paid) {
                l.onResult(RESULT_PAYMENT_FAILED, "payment not completed", null, null);
                return;
            }
            try {
                String token = UUID.randomUUID().toString();
                String json = new JSONObject().put("orderId", "ONE" + System.nanoTime()).put("packageName", pkg)
                        .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", token).put("developerPayload", developerPayload).toString();
                OWNED.put(token, json);
                l.onResult(RESULT_OK, "success", json, sign(json));
            } catch (Exception e) {
                l.onResult(RESULT_PAYMENT_FAILED, e.toString(), null, null);
            }
        });
    }

    public static void consumeAsync(final String purchaseToken, final ConsumeListener l) {
        post(() -> {
            if (purchaseToken != null && OWNED.remove(purchaseToken) != null) {
                l.onResult(RESULT_OK, "consumed");
            } else {
                l.onResult(RESULT_ITEM_NOT_OWNED, "item not owned");
            }
        });
    }

    /** OneStore's purchase server: whether the record is signed by the store and not yet consumed. */
    public static boolean verify(String originalJson, String signature) {
        try {
            return originalJson != null && sign(originalJson).equals(signature)
                    && OWNED.containsKey(new JSONObject(originalJson).getString("purchaseToken"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(LICENSE_KEY.getBytes("UTF-8"), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
