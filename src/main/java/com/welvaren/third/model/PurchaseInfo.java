/*
 * An immutable holder of the eight strings the game passes for one store order, all set in the
 * constructor. toProduct copies productId, token, uid, roleId, serverId and callbackInfo into a
 * fresh FNThirdSdkProduct for the store SDKs.
 */
package com.welvaren.third.model;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkProduct;

/**
 * One store order as the game places it.
 */
public class PurchaseInfo {
    private final String productId;
    private final String serverId;
    private final String uid;
    private final String roleId;
    private final String roleLevel;
    private final String token;
    private final String did;
    private final String callbackInfo;

    public PurchaseInfo(String productId, String serverId, String uid, String roleId, String roleLevel,
                        String token, String did, String callbackInfo) {
        this.productId = productId;
        this.serverId = serverId;
        this.uid = uid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.token = token;
        this.did = did;
        this.callbackInfo = callbackInfo;
    }

    public String getProductId() {
        return productId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getToken() {
        return token;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    /** The order in the store SDKs' form. */
    public FNThirdSdkProduct toProduct() {
        // A new object is built on each call, so changing the result leaves this order untouched.
        FNThirdSdkProduct p = new FNThirdSdkProduct();
        p.productId = productId;
        p.token = token;
        p.uid = uid;
        p.roleId = roleId;
        p.serverId = serverId;
        p.callbackInfo = callbackInfo;
        return p;
    }
}
