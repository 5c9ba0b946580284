/*
 * Hands a Samsung store purchase to the shared FNThirdSdkFactory through one lazily created
 * singleton; the entry keeps no state of its own.
 */
package com.welvaren.third.samsung;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkFactory;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkParams;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkType;
import com.welvaren.third.model.PurchaseInfo;

/**
 * Samsung store entry: the order goes to FNThirdSdkFactory, which pays in the store's SDK.
 */
public class SamsungEntry {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile SamsungEntry instance;

    public static SamsungEntry getInstance() {
        if (instance == null) {
            synchronized (SamsungEntry.class) {
                if (instance == null) {
                    instance = new SamsungEntry();
                }
            }
        }
        return instance;
    }

    private SamsungEntry() {
    }

    public void pay(Context context, PurchaseInfo info) {
        // The context must be an Activity or the cast throws ClassCastException; the params go in
        // empty and the last argument as null.
        FNThirdSdkFactory.getInstance().pay((Activity) context, FNThirdSdkType.SAMSUNG, info.toProduct(), new FNThirdSdkParams(), null);
    }
}
