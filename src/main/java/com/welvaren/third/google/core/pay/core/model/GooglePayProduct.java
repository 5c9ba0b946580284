/*
 * The eight-argument constructor builds a new order and hands it to the eleven-argument one,
 * leaving cTime, encodedKey and sig null. Those three are filled only when OrderStore rebuilds an
 * order from a row. currency is outside both constructors and is not among the stored columns, so
 * it exists only on an in-memory object, through setCurrency.
 */
package com.welvaren.third.google.core.pay.core.model;

import com.welvaren.utils.Ut;

import java.util.UUID;

/**
 * One Google order: what the game buys and for whom. A new order gets its own order number (32
 * characters) and carries the md5 of the account token (32 characters), so both fit the 64 of
 * obfuscatedProfileId. The 11-value form is the order as stored on the device.
 */
public class GooglePayProduct {
    private String productId;
    private String serverId;
    private String userId;
    private String roleId;
    private String roleLevel;
    private String orderNo;
    private String extraData;
    /**
     * For a new order this is the md5 of the access token. For a stored order it is the stored
     * value, which LocalOrderChecker decrypts with the order's key.
     */
    private String token;
    private String cTime;
    /**
     * The per-order key in KeyUtils.encodeKey form; LocalOrderChecker decodes it to decrypt the
     * token and rebuild sig.
     */
    private String encodedKey;
    /**
     * LocalOrderChecker compares this value with the signature it recomputes; a mismatch keeps the
     * stored order from being used.
     */
    private String sig;
    private String currency;

    public GooglePayProduct() {
    }

    public GooglePayProduct(String productId, String serverId, String userId, String roleId, String roleLevel,
                            String accessToken, String did, String callbackInfo) {
        // The order number is the md5 of device id, user, product, current millis and a random
        // UUID, so two orders for the same product in the same millisecond still differ.
        this(productId, serverId, userId, roleId, roleLevel,
                Ut.md5(did + "_" + userId + "_" + productId + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID()),
                callbackInfo, Ut.md5(accessToken), null, null, null);
    }

    /**
     * Parameter order matches the OrderStore columns, which is what lets find pass a cursor row
     * straight in.
     */
    public GooglePayProduct(String productId, String serverId, String userId, String roleId, String roleLevel,
                            String orderNo, String extraData, String token, String cTime, String encodedKey, String sig) {
        this.productId = productId;
        this.serverId = serverId;
        this.userId = userId;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.orderNo = orderNo;
        this.extraData = extraData;
        this.token = token;
        this.cTime = cTime;
        this.encodedKey = encodedKey;
        this.sig = sig;
    }

    public String getProductId() {
        return productId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getToken() {
        return token;
    }

    public String getCTime() {
        return cTime;
    }

    public String getEncodedKey() {
        return encodedKey;
    }

    public String getSig() {
        return sig;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
