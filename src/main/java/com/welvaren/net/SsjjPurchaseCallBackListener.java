package com.welvaren.net;

/**
 * Result of a purchase.
 */
public interface SsjjPurchaseCallBackListener {
    void onCallback(int code, String msg, SsjjHaiWaiParams params);
}
