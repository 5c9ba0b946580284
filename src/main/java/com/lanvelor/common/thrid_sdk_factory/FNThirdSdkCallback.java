/*
 * Carries a store SDK result: its code, message and returned values.
 */
package com.lanvelor.common.thrid_sdk_factory;

public interface FNThirdSdkCallback {
    void onCallback(int code, String msg, FNThirdSdkParams data);
}
