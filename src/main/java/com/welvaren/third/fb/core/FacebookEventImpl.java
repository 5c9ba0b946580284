/*
 * Sends purchase and custom events to Facebook's AppEventsLogger, creating a new logger from the
 * given Context on each call. Every logging method catches its own exceptions and logs them
 * through Ut, so a failing event never reaches the caller. toBundle turns a ThirdParams into the
 * Bundle the logger accepts.
 */
package com.welvaren.third.fb.core;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.af.AppsFlyerEntry;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.IEvent;
import com.welvaren.utils.Ut;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FacebookEventImpl implements IEvent {

    @Override
    public boolean init(Context context, ThirdParams extraData, ResultCallback callback) {
        // Logs the fb_mobile_activate_app event and returns true whenever no exception escapes.
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_activate_app");
        return true;
    }

    public boolean invoke(String methodName, ThirdParams extraData, ResultCallback callback) {
        return false;
    }

    @Override
    public boolean hasLib() {
        try {
            // Looking up AppEventsLogger by name decides at runtime whether the event library is
            // packaged.
            Class.forName("com.facebook.appevents.AppEventsLogger");
            Ut.logCommonI("FacebookEventEntry", "has facebook event libs");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logBaseE("FacebookEventEntry", "facebook event libs is empty!");
            return false;
        }
    }

    @Override
    public void logPurchaseEvent(Context context, String payment, String currencyCode) {
        Ut.logCommonI("FacebookEventEntry", "进行FB充值打点...");
        try {
            // The amount string is parsed as a double before becoming a BigDecimal, so "4.99"
            // becomes 4.99. A non-numeric value throws NumberFormatException, which the catch
            // below only logs.
            BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(payment));
            Bundle bundle = new Bundle();
            bundle.putString("time", String.valueOf(System.currentTimeMillis()));
            // The currency code comes from AppsFlyerEntry, not from the currencyCode argument. An
            // unknown or null code makes Currency.getInstance throw, and the purchase is dropped
            // after logging. The extra "time" parameter carries the current epoch milliseconds.
            AppEventsLogger.newLogger(context).logPurchase(bigDecimal, Currency.getInstance(AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode()), bundle);
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    @Override
    public void logEvent(Context context, String eventName, ThirdParams extraData) {
        try {
            // Without extra data the event is sent with no parameters instead of an empty Bundle.
            if (extraData == null) {
                AppEventsLogger.newLogger(context).logEvent(eventName);
            } else {
                AppEventsLogger.newLogger(context).logEvent(eventName, toBundle(extraData));
            }
            Ut.logCommonI("FacebookEventEntry", "FB 事件名称：" + eventName);
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    public void logEvent(Context context, String eventName, Bundle extraData) {
        try {
            AppEventsLogger.newLogger(context).logEvent(eventName, extraData);
            Ut.logCommonI("FacebookEventEntry", "FB 事件名称：" + eventName);
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    /**
     * String params are copied as strings. Object params keep only String, Double, Float (widened
     * to double) and Boolean values, and other types are dropped. Example: {"score": 1.5f,
     * "level": 3} yields score=1.5 as a double and no level entry.
     */
    private  Bundle toBundle(ThirdParams params){
        Bundle bundle = new Bundle();
        if(params != null) {
            // Any exception stops the copying, and the Bundle is returned with whatever entries
            // were already put.
            try {
                Map<String, String> stringParams = params.getStringParams();
                for(Map.Entry<String, String> entry : stringParams.entrySet()) {
                    if(entry.getValue() != null) {
                        bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                // Object params are copied after string params, so a key present in both ends with
                // the object value when that value has a kept type.
                Map<String, Object> objectParams = params.getObjectParams();
                for(Map.Entry<String, Object> entry : objectParams.entrySet()) {
                    if(entry.getValue() != null) {
                        if(entry.getValue() instanceof String){
                            bundle.putString(entry.getKey(),(String)entry.getValue());
                        }
                        if(entry.getValue() instanceof Double){
                            bundle.putDouble(entry.getKey(),(Double)entry.getValue());
                        }
                        if(entry.getValue() instanceof Float){
                            bundle.putDouble(entry.getKey(),(Float) entry.getValue());
                        }
                        if(entry.getValue() instanceof Boolean){
                            bundle.putBoolean(entry.getKey(),(Boolean)entry.getValue());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return bundle;
    }
}
