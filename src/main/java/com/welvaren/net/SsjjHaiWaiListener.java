package com.welvaren.net;

/**
 * Result of an SDK call: the code, a message and the result values.
 */
public interface SsjjHaiWaiListener {
    void onCallback(int code, String msg, SsjjHaiWaiParams params);
}
