package com.welvaren.third.callback;

import com.welvaren.third.model.ThirdParams;

/**
 * Result of a third-party call: code (0 success as the entries use it), message and data.
 */
public interface ResultCallback {
    void onCallback(int code, String msg, ThirdParams result);
}
