/*
 * Single shared front for AppsFlyer that forwards every call to an AppsFlyerVersion6Impl. init
 * reads the currency code and dev key from string resources and then starts the binding with the
 * caller's callback. The other methods pass through unchanged, and the currency is only stored for
 * callers to read through getCurrencyCode.
 */
package com.welvaren.third.af.core.event;

import android.content.Context;

import com.welvaren.third.af.core.event.impl.AppsFlyerEventBase;
import com.welvaren.third.af.core.event.impl.AppsFlyerVersion6Impl;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.utils.Ut;

import java.util.Map;

/**
 * Holds the AppsFlyer binding, its dev key and the currency every purchase event is sent in.
 */
public class AppsFlyerEventManager {
    private static final String TAG = "AppsFlyerEventManager";
    private static final String RES_DEV_KEY = "ssjj_af_dev_key";
    private static final String RES_CURRENCY_CODE = "ssjj_af_currency_code";
    private static final String DEFAULT_CURRENCY_CODE = "USD";

    private static AppsFlyerEventManager instance;
    private final AppsFlyerEventBase impl = new AppsFlyerVersion6Impl();
    private String currencyCode = DEFAULT_CURRENCY_CODE;

    /**
     * Created on first use, with the check repeated under the class lock.
     */
    public static AppsFlyerEventManager getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerEventManager.class) {
                if (instance == null) {
                    instance = new AppsFlyerEventManager();
                }
            }
        }
        return instance;
    }

    private AppsFlyerEventManager() {
    }

    public void init(Context context, ResultCallback resultCallback) {
        String currency = Ut.getResString(context, RES_CURRENCY_CODE);
        // A missing or empty resource keeps "USD". Otherwise the value is trimmed and upper-cased,
        // so " eur " becomes "EUR".
        if (!Ut.isStringEmpty(currency)) {
            currencyCode = currency.trim().toUpperCase();
        }
        // The dev key goes to the binding as read, even when empty.
        String devKey = Ut.getResString(context, RES_DEV_KEY);
        Ut.logCommonI(TAG, "init, currency " + currencyCode);
        impl.init(context, devKey, resultCallback);
    }

    /**
     * Revenue and order id are passed on as given, and the stored currency is not added here.
     */
    public void logPurchase(Context context, String revenue, String orderId) {
        impl.logPurchase(context, revenue, orderId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        impl.logEvent(context, eventName, values);
    }

    public String getAfUid(Context context) {
        return impl.getAfUid(context);
    }

    public void setCustomerUserId(String customerUserId) {
        impl.setCustomerUserId(customerUserId);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
