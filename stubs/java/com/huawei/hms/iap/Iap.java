// Stand-in for Huawei IAP (HMS in-app purchases) and Huawei's order server. A purchase answers
// unpaid (ORDER_STATE_FAILED) unless a test calls setPaidForTest(true); a paid one is an
// InAppPurchaseData JSON record kept until consumed. Answers arrive on the main thread.
package com.huawei.hms.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Iap {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_FAILED = -1;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;

    private static final Map<String, String> OWNED = new ConcurrentHashMap<>();
    private static volatile boolean sPaid;

    public interface PurchaseListener {
        void onResult(int code, String message, String inAppPurchaseData);
    }

    public interface ConsumeListener {
        void onResult(int code, String message);
    }

    /** Test hook: the store charges (true) or leaves unpaid (false) the purchases that follow. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public static void purchase(Activity activity, final String productId, final String developerPayload, final PurchaseListener l) {
        final boolean paid = sPaid;
        final String pkg = activity.getPackageName();
        post(() -> {
            if (!paid) {
                l.onResult(ORDER_STATE_FAILED, "payment not completed", null);
                return;
            }
            try {
                String token = UUID.randomUUID().toString();
                String data = new JSONObject().put("orderId", "HW" + System.nanoTime()).put("packageName", pkg)
                        .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("purchaseToken", token)
                        .put("developerPayload", developerPayload).toString();
                OWNED.put(token, data);
                l.onResult(ORDER_STATE_SUCCESS, "success", data);
            } catch (Exception e) {
                l.onResult(ORDER_STATE_FAILED, e.toString(), null);
            }
        });
    }

    public static void consume(final String purchaseToken, final ConsumeListener l) {
        post(() -> {
            if (purchaseToken != null && OWNED.remove(purchaseToken) != null) {
                l.onResult(ORDER_STATE_SUCCESS, "consumed");
            } else {
                l.onResult(ORDER_PRODUCT_NOT_OWNED, "product not owned");
            }
        });
    }

    /** Huawei's order server: the purchase record of an unconsumed paid purchase, or null. */
    public static String verify(String purchaseToken) {
        return purchaseToken == null ? null : OWNED.get(purchaseToken);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
