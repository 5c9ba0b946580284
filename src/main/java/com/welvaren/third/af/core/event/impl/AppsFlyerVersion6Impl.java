/*
 * Drives the AppsFlyerLib API. init registers a conversion listener, turns on debug logging when
 * asked, sets the session gap and initializes the library with the app key, then sets GDPR consent
 * and finally starts the library. Each library call is wrapped so that an exception is logged and
 * does not stop the steps after it, which means start still runs even when the library's init
 * threw. The listener mostly logs attribution data, but conversion success or failure also drives
 * the caller's callback, and a failure is reported to ReportManager. logEvent passes the event
 * name and value map straight to AppsFlyerLib.logEvent.
 */
package com.welvaren.third.af.core.event.impl;

import android.content.Context;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.welvaren.third.ThirdSdkConfig;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.report.ReportManager;

import java.util.Map;

public class AppsFlyerVersion6Impl extends AppsFlyerEventBase {

    public AppsFlyerVersion6Impl() {
    }

    @Override
    public void init(Context a_oContext, String a_sAppKey, final ResultCallback callback) {
        Ut.logCommonI("AppsFlyerVersion6", "init");

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Logs each key with its value; none of the conversion data goes to the callback,
                // which gets null as its third argument.
                for(String attrName : conversionData.keySet()) {
                    Ut.logCommonI("AppsFlyerVersion6", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                if(callback != null){
                    // The callback is reached only through this listener: 0 when conversion data
                    // arrives, 1 when it fails. It does not fire when init returns.
                    callback.onCallback(0, "af init successful", null);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Ut.logCommonI("AppsFlyerVersion6", "error getting conversion data: " + errorMessage);

                if(callback != null){
                    callback.onCallback(1, "af init failed", null);
                }
                // Reported after the callback, so the caller has already been told of the failure
                // even if reporting throws.
                ReportManager.getInstance().reportError(205001, errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for(String attrName : conversionData.keySet()) {
                    Ut.logCommonI("AppsFlyerVersion6", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Ut.logCommonI("AppsFlyerVersion6", "error onAttributionFailure : " + errorMessage);
            }
        };

        try
        {
            if (Ut.isOpenThirdEventSdkDebugMode())
            {
                Ut.logCommonI("AppsFlyerVersion6", "AF Debug mode");
                AppsFlyerLib.getInstance().setDebugLog(true);
            }

            // Launches closer together than 180 seconds are not counted by the library as a new
            // session.
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(180);
            AppsFlyerLib.getInstance().init(a_sAppKey, conversionDataListener, a_oContext);
        }
        catch(Exception e)
        {
            Ut.logCommonException(e);
        }

        // The same flag covers both personal-data use and ads personalization. Consent is set
        // before start is called.
        setGdprConsent(ThirdSdkConfig.isGdprConsent(), ThirdSdkConfig.isGdprConsent());
        start(a_oContext);
        Ut.logCommonI("AppsFlyerVersion6", "init end");
    }

    private void setGdprConsent(boolean isUserConsentToUsageOfPersonalData, boolean isUserConsentToAdsPersonalization) {
        try {
            // If the class is missing, the next line would raise NoClassDefFoundError, an Error
            // that this catch does not handle; forName raises ClassNotFoundException instead,
            // which is caught and logged, so consent is simply skipped.
            Class.forName("com.appsflyer.AppsFlyerConsent");// 检查是否存在此类
            AppsFlyerConsent gdprUser = AppsFlyerConsent.forGDPRUser(isUserConsentToUsageOfPersonalData, isUserConsentToAdsPersonalization);
            AppsFlyerLib.getInstance().setConsentData(gdprUser);
        } catch(Exception e) {
            Ut.logBaseException(e);
        }
    }

    @Override
    protected void start(Context aContext) {
        try {
            AppsFlyerLib.getInstance().start(aContext);
            Ut.logCommonI("AppsFlyerVersion6", "AF call start method");
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    @Override
    public void logEvent(Context aContext, String eventName, Map<String, Object> aEventValues) {
        try {
            // Exceptions from the library are logged here, so callers never see a failed send.
            AppsFlyerLib.getInstance().logEvent(aContext, eventName, aEventValues);
            Ut.logCommonI("AppsFlyerVersion6", "AF call logEvent method，eventName = " + eventName);
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }
}
