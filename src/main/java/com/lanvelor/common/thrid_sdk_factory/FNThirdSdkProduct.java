/*
 * Public, mutable strings describing one purchase: product, token, account, role, server and
 * callback info.
 */
package com.lanvelor.common.thrid_sdk_factory;

public class FNThirdSdkProduct {
    public String productId;
    public String token;
    public String uid;
    public String roleId;
    public String serverId;
    public String callbackInfo;
}
