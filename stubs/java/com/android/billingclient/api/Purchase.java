// Stand-in for Play Billing's Purchase: the store's signed purchase record (original JSON and
// its signature).
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject o;

    public Purchase(String json, String signature) throws org.json.JSONException {
        this.json = json;
        this.signature = signature;
        this.o = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    /** The record's purchaseState 0 is PURCHASED, 4 PENDING. */
    public int getPurchaseState() {
        return o.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return o.optString("purchaseToken");
    }

    public List<String> getProducts() {
        // Reads only productId; the library also reads a productIds array.
        return Collections.singletonList(o.optString("productId"));
    }

    public String getOrderId() {
        return o.has("orderId") ? o.optString("orderId") : null;
    }

    public String getDeveloperPayload() {
        return o.optString("developerPayload");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(o.optString("obfuscatedAccountId"), o.optString("obfuscatedProfileId"));
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
