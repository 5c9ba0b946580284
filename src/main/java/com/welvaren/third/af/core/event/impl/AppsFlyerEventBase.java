/*
 * Shared base for AppsFlyer back ends: subclasses supply init, start and logEvent, and this class
 * builds the purchase event and wraps the uid and customer-id calls to AppsFlyerLib. logPurchase
 * turns the revenue and order id into an af_purchase event and sends it through the subclass's
 * logEvent.
 */
package com.welvaren.third.af.core.event.impl;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welvaren.third.af.AppsFlyerEntry;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.utils.Ut;

import java.util.HashMap;
import java.util.Map;

public abstract class AppsFlyerEventBase {
    public void logPurchase(Context context, String purchaseValue, String orderId) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_revenue", purchaseValue);
        // The currency comes from AppsFlyerEntry, which reads it from AppsFlyerEventManager.
        eventValues.put("af_currency", AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode());
        // The order id key is added only when Ut.isStringEmpty rejects the id; otherwise the event
        // carries just revenue and currency.
        if(!Ut.isStringEmpty(orderId)) {
            eventValues.put("af_order_id", orderId);
        }

        logEvent(context, "af_purchase", eventValues);
    }

    public String getAfUid(Context aContext) {
        try
        {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(aContext);
        } catch (Exception e) {
            Ut.logCommonException(e);
            // Any library error gives an empty uid instead of an exception.
            return "";
        }
    }

    public void setCustomerUserId(String aCustomerId) {
        try
        {
            AppsFlyerLib.getInstance().setCustomerUserId(aCustomerId);
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    public abstract void init(Context context, String appKey, ResultCallback resultCallback);

    protected abstract void start(Context context);

    public abstract void logEvent(Context a_oContext, String a_sEventName, Map<String, Object> a_oValues);

}
