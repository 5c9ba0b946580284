package com.welvaren.third.onestore;

import android.app.Activity;
import android.content.Context;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.PurchaseInfo;
import com.welvaren.third.onestore.core.OneStorePurchaseImpl;

/**
 * OneStore entry: pay through FNThirdSdkFactory, verified on the server.
 */
public class OneStoreEntry {

    private static volatile OneStoreEntry instance;

    private final OneStorePurchaseImpl purchaseImpl = new OneStorePurchaseImpl();
    private ResultCallback payCallback;
    // the impl keeps the first callback it is given, so it is given this one
    private final ResultCallback payForwarder = new ResultCallback() {
        @Override
        public void onCallback(int code, String msg, ThirdParams result) {
            if (payCallback != null) {
                payCallback.onCallback(code, msg, result);
            }
        }
    };

    public static OneStoreEntry getInstance() {
        if (instance == null) {
            synchronized (OneStoreEntry.class) {
                if (instance == null) {
                    instance = new OneStoreEntry();
                }
            }
        }
        return instance;
    }

    private OneStoreEntry() {
    }

    public void setOrderUrl(String url) {
        purchaseImpl.setOrderUrl(url);
    }

    /** Results of the orders that follow (0 verified, 1 failed). */
    public void setPayListener(Activity activity, ResultCallback callback) {
        payCallback = callback;
        purchaseImpl.setPayListener(activity, payForwarder);
    }

    /** context must be an Activity. */
    public void pay(Context context, PurchaseInfo info) {
        purchaseImpl.pay(context, info);
    }
}
