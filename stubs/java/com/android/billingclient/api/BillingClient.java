// Stand-in for Play Billing's BillingClient and the Play store behind it. The store answers every
// purchase unpaid (ERROR, nothing bought) unless a test calls setPaidForTest(true). A paid purchase
// is a JSON record signed (SHA1withRSA) with the stand-in developer key; it stays owned, and so
// in queryPurchasesAsync, until consumed. The store sells the one-time products of its own
// CATALOGUE (each with a price and a currency) and answers an unknown id with no product details.
// Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final String DEVELOPER_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgQDExPUAUPeMJf1GwXrnBJ2dh7nWmzT0QDuJbhRvV0leQaGPvQICNEXhUm9VWQUtyN6L7ZqcpjmAqv53MKLIcW9EFxEWFTyl5PPe/LX8zKH/RqnWEISntacJFKQ5W/RABZ7vnJCJBgk5TFurx1s+6TT4l1C5WOx3QDshlzwGuoOm1WAWCcBTlKRYAOVdXOo5bmRP6K5a4eaUEnsx/bP0ZLccowLLOJrrd5wuthCSb/+cuMkzTzY0iRxGjSv2rKyWh3S3wSeRNoj9nEjjy+fqWlIqo75iPhZB7i5YDUVD9+OUeA78dD1Unm/wyD9KEL4lEWWPRXFRq3dc383kMVxZvUGZckZC7hjJGWHviFheSJWFM39pWKb2xPYpcg+024VTxAarvViict8dWgoiqXlrFn2wrcAIsotSTh3oam9JW5rjkEiz20FotVYeWjc+A5OL3MNWDIGkS97cMqYTfRij+JnQZhKijpzdCyaIQ0/l2PPeId+GfqAdyefdYvCs7axbgzsBrM+cbVp6B2HRXrZpeLhKd+WFnAF5OZpmxOGCHO99CIfnwHnZiCmFayG0hZwiKZZyzxFMGjBVPJOvTVgldiPfXbjU9lvhKjw0EDHGknnaEz/2rgirZUHPr6ZIUr8/WZIWc+WjJHR6cVhQ6xI4e7f/eIPYsop6G6L5kMQ4h4oCu4jsAUtjGha3QZ2m2Zmrbzbe+eRgglCzjZNUZTQ0JginkB7PJLo3IECBFZkVJoxGZ1Vk13Zy7ENR/c6P+zKu4v1H8l1uZzPoqTIuWrHL1whE0BAcoOKjZiW5eT=";
    /** The store's one-time products: id, price in micros, currency. */
    private static final Object[][] CATALOGUE = {
            {"gem_60", 990000L, "USD"},
            {"gem_300", 4990000L, "USD"},
            {"gem_980", 14990000L, "USD"},
    };
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean sPaid;
    private static int sOrders;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    /** Test hook: the store charges (true) or leaves unpaid (false) the purchases that follow. */
    public static synchronized void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only clears the ready flag; consume and query calls still answer OK afterwards, where the
     * library reports SERVICE_DISCONNECTED.
     */
    public void endConnection() {
        ready = false;
    }

    public void startConnection(final BillingClientStateListener l) {
        // Always reports OK on the next main-loop turn and never calls
        // onBillingServiceDisconnected; the library binds to the Play service, which can fail or
        // drop.
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(ok());
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        // Only the first product is bought and no purchase screen is shown; the activity is
        // unused.
        final ProductDetails details = params.products.get(0).details;
        final Purchase owned = find(details.getProductId());
        final boolean paid;
        synchronized (BillingClient.class) {
            paid = sPaid;
        }
        post(() -> {
            if (owned != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned"), null);
            } else if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, "payment not completed"), null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(buy(details.getProductId(), params.accountId, params.profileId));
                listener.onPurchasesUpdated(ok(), list);
            }
        });
        return ok();
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener l) {
        final String token = params.token;
        post(() -> {
            synchronized (OWNED) {
                for (Purchase p : OWNED) {
                    if (p.getPurchaseToken().equals(token)) {
                        OWNED.remove(p);
                        l.onConsumeResponse(ok(), token);
                        return;
                    }
                }
            }
            l.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned"), token);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            Object[] item = catalogued(p.id);
            if (item != null && ProductType.INAPP.equals(p.type)) {
                list.add(new ProductDetails(p.id, (Long) item[1], (String) item[2]));
            }
            Log.i("PlayBilling", "product " + p.id + ": " + (item == null ? "not in the store" : (Long) item[1] / 1e6 + " " + item[2]));
        }
        post(() -> l.onProductDetailsResponse(ok(), new QueryProductDetailsResult(list)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list;
        synchronized (OWNED) {
            // The product type in params is ignored, so every owned purchase is listed; the
            // library lists only purchases of the asked type.
            list = new ArrayList<>(OWNED);
        }
        post(() -> l.onQueryPurchasesResponse(ok(), list));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener l) {
        // Always the fixed country code US.
        post(() -> l.onBillingConfigResponse(ok(), new BillingConfig("US")));
    }

    private Purchase buy(String productId, String account, String profile) {
        try {
            JSONObject o = new JSONObject()
                    .put("orderId", "GPA.3300-" + (++sOrders))
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", account)
                    .put("obfuscatedProfileId", profile)
                    .put("quantity", 1);
            String json = o.toString();
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(DEVELOPER_KEY, Base64.DEFAULT))));
            s.update(json.getBytes("UTF-8"));
            Purchase p = new Purchase(json, Base64.encodeToString(s.sign(), Base64.NO_WRAP));
            synchronized (OWNED) {
                OWNED.add(p);
            }
            return p;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] catalogued(String productId) {
        for (Object[] item : CATALOGUE) {
            if (item[0].equals(productId)) {
                return item;
            }
        }
        return null;
    }

    private static Purchase find(String productId) {
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                if (p.getProducts().contains(productId)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases; the library's build throws
         * IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }
}
