/*
 * Game-side callback receiving an FN result code, message and parameters.
 */
package com.lanvelor.fnsdk.lib.sdk;

public interface FNBack {
    void onBack(int code, String msg, FNParam param);
}
