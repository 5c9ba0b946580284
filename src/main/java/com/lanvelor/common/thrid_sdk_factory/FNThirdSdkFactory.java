/*
 * Passes pay, login and consume requests to the Huawei or OneStore SDK and reports each result to
 * an FNThirdSdkCallback: 0 for success, 1 for failure, and 2 when a login is cancelled.
 * isSupportPay and pay check by class name whether the store SDK is in the app. pay packs the game
 * order into the purchase's developer payload. A OneStore result also carries a consume_listener
 * that the caller runs after verifying, while a Huawei purchase is consumed separately through
 * invoke.
 */
package com.lanvelor.common.thrid_sdk_factory;

import android.app.Activity;

import com.gaa.sdk.iap.PurchaseClient;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.account.AccountAuthManager;
import com.lanvelor.fnsdk.core.LogUtil;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Entry of the store SDKs (Huawei, OneStore, ...) for the overseas layer. Answers code 0 on success.
 */
public class FNThirdSdkFactory {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile FNThirdSdkFactory instance;

    public static FNThirdSdkFactory getInstance() {
        if (instance == null) {
            synchronized (FNThirdSdkFactory.class) {
                if (instance == null) {
                    instance = new FNThirdSdkFactory();
                }
            }
        }
        return instance;
    }

    /**
     * One callback per store type; a later setPayListener for the same type replaces the earlier
     * one, and pay falls back to it when no callback is given.
     */
    private final Map<FNThirdSdkType, FNThirdSdkCallback> payListeners = new EnumMap<>(FNThirdSdkType.class);

    private FNThirdSdkFactory() {
    }

    /**
     * Whether orders of this app go to the store: the app's channel (channelId setting) is the
     * store, and its SDK is in the app.
     */
    public boolean isSupportPay(FNThirdSdkType type) {
        // The channel match ignores case, so "huawei" matches HUAWEI; any type other than HUAWEI
        // or ONESTORE fails in hasStoreSdk.
        return type.name().equalsIgnoreCase(WelvarenLocalConfig.sChannelId) && hasStoreSdk(type);
    }

    private static boolean hasStoreSdk(FNThirdSdkType type) {
        // Only two types map to a class name; any other gives null and so false.
        String cls = type == FNThirdSdkType.HUAWEI ? "com.huawei.hms.iap.Iap"
                : type == FNThirdSdkType.ONESTORE ? "com.gaa.sdk.iap.PurchaseClient" : null;
        try {
            // forName throws when the class is missing, and the catch turns that into false.
            return cls != null && Class.forName(cls) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Purchase results of the store go to callback: 0 paid (with the purchase), 1 failed. */
    public void setPayListener(Activity activity, FNThirdSdkType type, FNThirdSdkParams params, FNThirdSdkCallback callback) {
        payListeners.put(type, callback);
    }

    /**
     * Buys product in the store. The game order rides in the purchase's developer payload:
     * Huawei "t__token u__uid r__role s__server c__callbackInfo" (no spaces), OneStore
     * "1_SSJJ_callbackInfo_SSJJ_token_SSJJ_server_SSJJ_role".
     */
    public void pay(Activity activity, final FNThirdSdkType type, final FNThirdSdkProduct product, FNThirdSdkParams params, FNThirdSdkCallback callback) {
        // An explicit callback takes precedence over the listener stored for the type.
        final FNThirdSdkCallback listener = callback != null ? callback : payListeners.get(type);
        // With no listener at all, the refusal is only logged and nothing is reported.
        if (!hasStoreSdk(type) || listener == null) {
            LogUtil.i("no pay for " + type);
            if (listener != null) {
                listener.onCallback(1, "pay not supported: " + type, new FNThirdSdkParams());
            }
            return;
        }
        // Any type that passes hasStoreSdk and is not HUAWEI is ONESTORE, so the else branch
        // serves OneStore.
        if (type == FNThirdSdkType.HUAWEI) {
            // With token a, uid b, role c, server d and callbackInfo e, the payload is
            // "t__au__br__cs__dc__e".
            String payload = "t__" + product.token + "u__" + product.uid + "r__" + product.roleId + "s__" + product.serverId + "c__" + product.callbackInfo;
            Iap.purchase(activity, product.productId, payload, new Iap.PurchaseListener() {
                @Override
                public void onResult(int code, String message, String data) {
                    if (code != Iap.ORDER_STATE_SUCCESS) {
                        listener.onCallback(1, message, new FNThirdSdkParams());
                        return;
                    }
                    // json returns an empty object for data it cannot parse, so optString gives ""
                    // for every field.
                    JSONObject o = json(data);
                    listener.onCallback(0, message, new FNThirdSdkParams().add("inAppPurchaseData", data)
                            .add("purchaseToken", o.optString("purchaseToken")).add("productId", o.optString("productId"))
                            .add("developerPayload", o.optString("developerPayload")));
                }
            });
        } else {
            // With callbackInfo e, token a, server d and role c, the payload is
            // "1_SSJJ_e_SSJJ_a_SSJJ_d_SSJJ_c"; the uid is not included.
            String payload = "1_SSJJ_" + product.callbackInfo + "_SSJJ_" + product.token + "_SSJJ_" + product.serverId + "_SSJJ_" + product.roleId;
            PurchaseClient.launchPurchaseFlow(activity, product.productId, payload, new PurchaseClient.PurchaseListener() {
                @Override
                public void onResult(int code, String message, String originalJson, String signature) {
                    if (code != PurchaseClient.RESULT_OK) {
                        listener.onCallback(1, message, new FNThirdSdkParams());
                        return;
                    }
                    final JSONObject o = json(originalJson);
                    // The caller runs this after checking the purchase; only code 0 consumes it,
                    // any other code leaves it unconsumed, and the consume result is only logged.
                    FNThirdSdkParams.TransformCallback consume = new FNThirdSdkParams.TransformCallback() {
                        @Override
                        public void onCallback(int verified, String msg, FNThirdSdkParams data) {
                            if (verified == 0) {
                                PurchaseClient.consumeAsync(o.optString("purchaseToken"), new PurchaseClient.ConsumeListener() {
                                    @Override
                                    public void onResult(int code, String message) {
                                        LogUtil.i("onestore consume: " + code + " " + message);
                                    }
                                });
                            }
                        }
                    };
                    // callbackInfo here is the whole developer payload returned by the store, not
                    // product.callbackInfo alone.
                    listener.onCallback(0, message, new FNThirdSdkParams().add("pay_type", "1")
                            .add("productId", o.optString("productId")).add("purchase_token", o.optString("purchaseToken"))
                            .add("signature", signature).add("original_data", originalJson)
                            .add("callbackInfo", o.optString("developerPayload")).add("purchase_time", o.optString("purchaseTime"))
                            .addObj("consume_listener", consume));
                }
            });
        }
    }

    /** "HwHuaweiConsumePurchase" {inAppPurchaseData}: consumes the Huawei purchase; 0 done. */
    public void invoke(Activity activity, String name, FNThirdSdkType type, FNThirdSdkParams params, final FNThirdSdkCallback callback) {
        // Only this name with the HUAWEI type is handled; every other combination gets code 1.
        if (!"HwHuaweiConsumePurchase".equals(name) || type != FNThirdSdkType.HUAWEI) {
            callback.onCallback(1, "not supported: " + name, new FNThirdSdkParams());
            return;
        }
        // A missing or unparsable inAppPurchaseData gives an empty object here, so null is passed
        // as the token.
        Iap.consume(json(params.get("inAppPurchaseData")).optString("purchaseToken", null), new Iap.ConsumeListener() {
            @Override
            public void onResult(int code, String message) {
                callback.onCallback(code == Iap.ORDER_STATE_SUCCESS ? 0 : 1, message, new FNThirdSdkParams());
            }
        });
    }

    /**
     * Any parse failure, null text included, yields an empty object, so callers read "" from
     * optString instead of handling exceptions.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Signs in with the store account; code 0 carries "authCode".
     */
    public void login(Activity activity, FNThirdSdkType type, FNThirdSdkParams params, final FNThirdSdkCallback callback) {
        // Only Huawei supports login; other types get code 1 at once.
        if (type != FNThirdSdkType.HUAWEI) {
            LogUtil.i("no login for " + type);
            callback.onCallback(1, "login not supported: " + type, new FNThirdSdkParams());
            return;
        }
        AccountAuthManager.signIn(activity, new AccountAuthManager.SignInListener() {
            @Override
            public void onSignIn(AccountAuthManager.AuthAccount account) {
                callback.onCallback(0, "login success", new FNThirdSdkParams().add("authCode", account.getAuthorizationCode()));
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.i("huawei sign in failed: " + code + " " + message);
                // A cancelled sign-in maps to 2, so callers can tell it apart from a failure,
                // which is 1.
                callback.onCallback(code == AccountAuthManager.CANCELED ? 2 : 1, message, new FNThirdSdkParams());
            }
        });
    }
}
