/*
 * Catappult store payments: a lazily created singleton whose pay turns the PurchaseInfo into a
 * product and asks FNThirdSdkFactory to pay with it using the CATAPPULT type.
 */
package com.welvaren.third.catappult;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkFactory;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkParams;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkType;
import com.welvaren.third.model.PurchaseInfo;

/**
 * Catappult store entry: the order goes to FNThirdSdkFactory, which pays in the store's SDK.
 */
public class CatappultEntry {

    private static volatile CatappultEntry instance;

    public static CatappultEntry getInstance() {
        if (instance == null) {
            synchronized (CatappultEntry.class) {
                if (instance == null) {
                    instance = new CatappultEntry();
                }
            }
        }
        return instance;
    }

    private CatappultEntry() {
    }

    public void pay(Context context, PurchaseInfo info) {
        // The context must be an Activity, or the cast throws ClassCastException. Parameters are
        // empty and the callback is null, so no result is reported back through this method.
        FNThirdSdkFactory.getInstance().pay((Activity) context, FNThirdSdkType.CATAPPULT, info.toProduct(), new FNThirdSdkParams(), null);
    }
}
