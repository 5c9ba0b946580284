/*
 * Amazon store payments: a lazily created singleton whose pay turns the PurchaseInfo into a
 * product and asks FNThirdSdkFactory to pay with it using the AMAZON type.
 */
package com.welvaren.third.amazon;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkFactory;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkParams;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkType;
import com.welvaren.third.model.PurchaseInfo;

/**
 * Amazon store entry: the order goes to FNThirdSdkFactory, which pays in the store's SDK.
 */
public class AmazonEntry {

    private static volatile AmazonEntry instance;

    public static AmazonEntry getInstance() {
        if (instance == null) {
            synchronized (AmazonEntry.class) {
                if (instance == null) {
                    instance = new AmazonEntry();
                }
            }
        }
        return instance;
    }

    private AmazonEntry() {
    }

    public void pay(Context context, PurchaseInfo info) {
        // The context must be an Activity, or the cast throws ClassCastException. Parameters are
        // empty and the callback is null, so no result comes back through this method.
        FNThirdSdkFactory.getInstance().pay((Activity) context, FNThirdSdkType.AMAZON, info.toProduct(), new FNThirdSdkParams(), null);
    }
}
