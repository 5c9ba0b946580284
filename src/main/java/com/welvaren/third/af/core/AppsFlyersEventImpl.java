/*
 * Adapts the IEvent interface to AppsFlyer by forwarding each call to the AppsFlyerEventManager
 * singleton. A static flag is set only after the manager's init returns without throwing, and
 * logEvent does nothing until then. logPurchaseEvent, getAFUid and setCustomerUserId are forwarded
 * without that check. hasLib looks up the AppsFlyer class by name, so callers can skip everything
 * else when the library is absent.
 */
package com.welvaren.third.af.core;

import android.content.Context;

import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.af.core.event.AppsFlyerEventManager;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.IEvent;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.report.ReportManager;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyersEventImpl implements IEvent {

    /**
     * Static, so every instance shares it, and once set it stays true for the life of the process.
     */
    private static boolean s_mbHasInit = false;

    public boolean invoke(String name, ThirdParams data, ResultCallback callback) {
        return false;
    }

    @Override
    public boolean init(Context context, ThirdParams oLoginInfo, ResultCallback resultCallback) {
        Ut.logCommonI("AppsFlyersEventImpl", "start init appsflyer ");
        try {
            AppsFlyerEventManager.getInstance().init(context, resultCallback);
            // Reached only if the manager's init did not throw; otherwise the flag stays false and
            // init reports false.
            s_mbHasInit = true;
            return true;
        } catch (Exception e) {
            Ut.logCommonException(e);
            return false;
        }
    }

    @Override
    public boolean hasLib() {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");

            Ut.logCommonI("AppsFlyersEventImpl", "has AppsFlyer libs");
            return true;

        } catch (ClassNotFoundException e) {
            Ut.logCommonException(e);
            Ut.logCommonE("AppsFlyersEventImpl", "AppsFlyer libs is empty!");
            return false;
        }
    }

    @Override
    public void logPurchaseEvent(Context context,  String revenue, String orderId)
    {
        AppsFlyerEventManager.getInstance().logPurchase(context, revenue, orderId);
    }

    @Override
    public void logEvent(Context context, String eventName, ThirdParams params)
    {
        if(!s_mbHasInit){
            return;
        }

        try{
            Map<String, Object> customizeParam = new HashMap<>();
            // Base params go in first, so an extra param with the same key overwrites the base
            // value; a null params sends the event with an empty map.
            if (params != null){
                customizeParam.putAll(params.getBaseParams());
                customizeParam.putAll(params.getExtraParams());
            }

            AppsFlyerEventManager.getInstance().logEvent(context, eventName, customizeParam);
            Ut.logCommonI("AppsFlyersEventImpl", "AF 事件名称：" + eventName);
        } catch(Exception e){
            Ut.logCommonException(e);
            // Failures are logged and reported with the exception message instead of reaching the
            // caller.
            ReportManager.getInstance().reportError(105002, e.getMessage());
        }
    }

    public String getAFUid(Context context) {
        return AppsFlyerEventManager.getInstance().getAfUid(context);
    }

    public void setCustomerUserId(String aCustomerId) {
        AppsFlyerEventManager.getInstance().setCustomerUserId(aCustomerId);
    }
}
