package com.welvaren.third.google.core.pay.core;

/**
 * Result of the server's "obtain item" call for a purchase with no order of this app.
 */
public interface ObtainListener {
    void obtainSuc(Object purchase);

    void obtainFailed(String error);
}
