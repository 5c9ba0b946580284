package com.lanvelor.fnsdk.core;

/**
 * Result of an FN call. Codes follow the FN convention: 1 success, -1 failure, -2 cancel,
 * 3 switched, 5 logged out, 2 exit left to the game; special APIs report their own codes.
 */
public interface SsjjFNListener {
    void onCallback(int code, String msg, SsjjFNParams params);
}
