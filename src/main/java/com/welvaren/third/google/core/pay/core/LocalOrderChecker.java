/*
 * check mutates the RequestInfo of the given request in place, so the added params go out with
 * that request. It first adds the three config keys unconditionally. Next it tries the stored
 * order for the product and recomputes that order's signature; if the signature matches, it copies
 * the stored fields in and returns 0. Otherwise it falls back to the purchase's account
 * identifiers and returns 1, even when that fallback found usable ids.
 */
package com.welvaren.third.google.core.pay.core;

import android.content.Context;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.welvaren.third.google.core.pay.core.db.OrderStore;
import com.welvaren.third.google.core.pay.core.model.GooglePayProduct;
import com.welvaren.third.google.core.pay.core.util.KeyUtils;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.core.model.HttpRequest;

/**
 * Puts the game order of a purchase into the order request: from the order stored on this device
 * when it is there and untouched, else from the ids the purchase carries (u__uid s__server and
 * order number + token).
 */
public class LocalOrderChecker {

    /** 0 when the order was found on this device, 1 otherwise. */
    public static int check(Context context, Purchase purchase, String productId, HttpRequest request,
                            String appId, String serverKey, String channelKey) {
        RequestInfo info = request.getRequestInfo();
        info.addParam("app_id", appId);
        info.addParam("server_key", serverKey);
        info.addParam("channel_key", channelKey);
        GooglePayProduct order = OrderStore.getInstance(context).find(productId);
        if (order != null) {
            // The key is stored in KeyUtils.encodeKey form, so it is decoded here before serving
            // as the AES key.
            String key = KeyUtils.decodeKey(order.getEncodedKey());
            String token = Ut.decryptAES(order.getToken(), key);
            // The signature is rebuilt from server id, user id, order number and decrypted token,
            // so a change to any of them in the database gives a different md5 and the row is
            // ignored.
            String sig = Ut.md5(Ut.encryptAES(order.getServerId() + order.getUserId() + order.getOrderNo() + token, key));
            if (sig.equals(order.getSig())) {
                info.addParam("uid", order.getUserId());
                info.addParam("server_id", order.getServerId());
                info.addParam("role_id", order.getRoleId());
                info.addParam("role_level", order.getRoleLevel());
                info.addParam("order_no", order.getOrderNo());
                info.addParam("callback_info", order.getExtraData());
                // The decrypted token is sent, not the encrypted value held in the store.
                info.addParam("token", token);
                return 0;
            }
            Ut.logBaseE("LocalOrderChecker", "stored order of " + productId + " was changed, not used");
        }
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        if (ids != null) {
            String account = Ut.decodeBase64ToString(ids.getObfuscatedAccountId());
            // Example: a decoded account of "u__123s__7" gives s = 6, so uid is "123" and
            // server_id is "7". Text without the u__ prefix or the s__ marker adds neither param.
            int s = account == null ? -1 : account.indexOf("s__");
            if (account != null && account.startsWith("u__") && s > 0) {
                info.addParam("uid", account.substring(3, s));
                info.addParam("server_id", account.substring(s + 3));
            }
            String profile = ids.getObfuscatedProfileId();
            // Only a 64-character profile is split: its first 32 characters become the order
            // number and its last 32 the token. Any other length adds neither.
            if (profile != null && profile.length() == 64) {
                info.addParam("order_no", profile.substring(0, 32));
                info.addParam("token", profile.substring(32));
            }
        }
        return 1;
    }
}
