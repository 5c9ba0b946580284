/*
 * Holds one shared AppsFlyerEntry that gates AppsFlyer calls on three conditions: the AppsFlyer
 * library class is present, the SDK info from the base class is enabled, and its event flag is on.
 * The library check runs once in the private constructor through AppsFlyersEventImpl.hasLib, so
 * its result stays fixed for the life of the process. initEvent must run before logging, because
 * the purchase, event, user-id and uid calls all go to the same AppsFlyersEventImpl, and it drops
 * generic events until its init has succeeded. When the gate is closed these calls do nothing, and
 * getAfUid returns an empty string.
 */
package com.welvaren.third.af;

import android.content.Context;
import android.content.Intent;

import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.af.core.AppsFlyersEventImpl;
import com.welvaren.third.af.core.event.AppsFlyerEventManager;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.base.interfaces.IEvent;
import com.welvaren.utils.Ut;

public class AppsFlyerEntry extends BaseThirdSdk {
    private final IEvent eventImpl;
    private final boolean libsAvailable;
    /**
     * Created on the first getInstance call; the second null check inside the synchronized block
     * stops two racing threads from each building an instance.
     */
    private static AppsFlyerEntry instance;

    public static AppsFlyerEntry getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerEntry.class) {
                if (instance == null) {
                    instance = new AppsFlyerEntry();
                }
            }
        }
        return instance;
    }


    private AppsFlyerEntry() {
        eventImpl = new AppsFlyersEventImpl();

        libsAvailable = eventImpl.hasLib();
    }

    @Override
    public void init(Context context) {
        // Only logs when sdkInfo is missing; isUseEvent then returns false, so every gated event
        // call is skipped.
        if (sdkInfo == null) {
            Ut.logCommonE("AppsFlyerEntry", "请检查第三方SDK清单是否有加入AF SDK");
        }
    }

    @Override
    public boolean hasLibs() {
        return true;
    }


    public boolean isUseEvent() {
        if (sdkInfo == null) {
            return false;
        }
        // sdkInfo is cast to AppsFlyerSdkInfo, so the base class must hold that subtype for this
        // entry.
        return libsAvailable && sdkInfo.enabled && ((AppsFlyerSdkInfo)sdkInfo).eventEnabled;
    }

    public void initEvent(Context context, ResultCallback resultCallback) {
        if (isUseEvent()) {
            boolean initResult = eventImpl.init(context, null, resultCallback);
            if (initResult) {
                Ut.logCommonI("AppsFlyerEntry", "AppsFlyer 初始化成功");
            } else {
                Ut.logCommonI("AppsFlyerEntry", "AppsFlyer 初始化失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback resultCallback) {

    }

    /**
     * AppsFlyerEventBase.logPurchase uses this to fill af_currency; it reads the manager directly
     * and is not gated by isUseEvent.
     */
    public String getAppsflyerCurrencyCode() {
        return AppsFlyerEventManager.getInstance().getCurrencyCode();
    }

    public String getAfUid(Context context) {
        if (isUseEvent()) {
            return ((AppsFlyersEventImpl)eventImpl).getAFUid(context);
        }

        return "";
    }

    public void setCustomerUserId(String cusUserId) {
        if (isUseEvent()) {
            ((AppsFlyersEventImpl) eventImpl).setCustomerUserId(cusUserId);
        }
    }

    public void logPurchaseEvent(Context context, String revenue, String orderId)
    {
        if (isUseEvent()) {
            eventImpl.logPurchaseEvent(context, revenue, orderId);
        }
    }

    public void logEvent(Context context, String eventName, ThirdParams loginData)
    {
        if (isUseEvent()) {
            eventImpl.logEvent(context, eventName, loginData);
        }
    }

    @Override
    public void release() {

    }
}
