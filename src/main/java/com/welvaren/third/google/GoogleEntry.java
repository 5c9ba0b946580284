/*
 * Single shared Google entry that ThirdSdkConfig sets up through setSdkInfo and init. Login and
 * event calls go ahead only when their library is present and the SdkInfo has the entry and the
 * feature enabled, and otherwise they do nothing. Pay, order check, product query, Firebase data
 * and integrity calls are forwarded without that check. Account state set by the caller (uid,
 * server, in-game flag) only appears in the pay log line.
 */
package com.welvaren.third.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.google.core.GoogleEventImpl;
import com.welvaren.third.google.core.GoogleIntegrityImpl;
import com.welvaren.third.google.core.GoogleLoginImpl;
import com.welvaren.third.google.core.pay.core.SsjjHaiWaiGooglePayVersion8;
import com.welvaren.third.google.core.pay.core.model.GooglePayProduct;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.request.RequestInfo;

import java.util.List;

/**
 * Google entry. Login results go to the callback given by setLoginCallback.
 */
public class GoogleEntry extends BaseThirdSdk {

    private static final String TAG = "GoogleEntry";

    private static GoogleEntry instance;

    private final GoogleLoginImpl loginImpl = new GoogleLoginImpl();
    /**
     * Field initializers run in order, so loginImpl must be declared above this line or hasLib
     * would be called on null. The same holds for eventImpl below.
     */
    private final boolean hasLoginLib = loginImpl.hasLib();
    private final GoogleEventImpl eventImpl = new GoogleEventImpl();
    private final boolean hasEventLib = eventImpl.hasLib();

    private final SsjjHaiWaiGooglePayVersion8 payImpl = new SsjjHaiWaiGooglePayVersion8();
    private final GoogleIntegrityImpl integrityImpl = new GoogleIntegrityImpl();

    /**
     * Set by setLoginCallback. It is used for login and as the fallback in onActivityResult, and
     * stays null until set.
     */
    private ResultCallback loginCallback;
    private String accessToken;
    private String uid;
    private String serverId;
    private RequestInfo commonParams;
    private boolean enterGame;

    public static GoogleEntry getInstance() {
        if (instance == null) {
            synchronized (GoogleEntry.class) {
                if (instance == null) {
                    instance = new GoogleEntry();
                }
            }
        }
        return instance;
    }

    private GoogleEntry() {
    }

    @Override
    public void init(Context context) {
        // Without an SdkInfo, the error is only logged. Login stays off, but pay and integrity are
        // still set up.
        if (sdkInfo == null) {
            Ut.logCommonE(TAG, "请检查第三方SDK清单是否有加入Google SDK");
        }
        // Login is set up only when isUseLogin passes, with empty parameters and no callback.
        if (isUseLogin()) {
            loginImpl.init(context, new ThirdParams(), null);
        }
        // the app's Play licence key (base64 RSA public key) checks the purchases
        payImpl.initialize(context, Ut.getMetaDataString(context, "com.welvaren.google.pay.publickey"));
        // The integrity check is set up only when its library is present.
        if (integrityImpl.hasLib()) {
            integrityImpl.init(context, new ThirdParams(), null);
        }
    }

    @Override
    public void release() {
        // Only login is released here, and pay has its own purchaseRelease.
        loginImpl.release();
    }

    @Override
    public boolean hasLibs() {
        // Reports only the login library, not the event one.
        return hasLoginLib;
    }

    public void setLoginCallback(ResultCallback callback) {
        this.loginCallback = callback;
    }

    public void login(Activity activity) {
        if (isUseLogin()) {
            loginImpl.login(activity, new ThirdParams(), loginCallback);
        }
    }

    public void logout() {
        if (isUseLogin()) {
            loginImpl.logout();
        }
    }

    /**
     * A null callback means the login callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        if (isUseLogin()) {
            loginImpl.onLoginResult(requestCode, resultCode, data, callback != null ? callback : loginCallback);
        }
    }

    /**
     * Token of the logged-in account, sent with the pay requests.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private boolean isUseLogin() {
        if (sdkInfo == null) {
            return false;
        }
        // The cast relies on ThirdSdkConfig pairing "google" with GoogleSdkInfo. For example, the
        // list entry {"google":["event"]} leaves loginEnabled false, so login is off while events
        // can still run.
        return hasLoginLib && sdkInfo.enabled && ((GoogleSdkInfo) sdkInfo).loginEnabled;
    }

    private boolean isUseEvent() {
        if (sdkInfo == null) {
            return false;
        }
        return hasEventLib && sdkInfo.enabled && ((GoogleSdkInfo) sdkInfo).eventEnabled;
    }

    public void initEvent(Context context) {
        if (isUseEvent()) {
            // init's boolean result only chooses which log line (success or failure) is written.
            if (eventImpl.init(context, new ThirdParams(), null)) {
                Ut.logCommonI(TAG, "firebase 事件初始化成功");
            } else {
                Ut.logCommonI(TAG, "firebase 事件初始化失败");
            }
        }
    }

    public void logEvent(Context context, String eventName, ThirdParams data) {
        if (isUseEvent()) {
            eventImpl.logEvent(context, eventName, data);
        }
    }

    public void logPurchaseEvent(Context context, String price, String currency) {
        if (isUseEvent()) {
            eventImpl.logPurchaseEvent(context, price, currency);
        }
    }

    public void getFirebaseData(ResultCallback callback) {
        // Not gated on the event flags, unlike the other event calls.
        eventImpl.getFirebaseData(callback);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setCommonParams(RequestInfo commonParams) {
        this.commonParams = commonParams;
    }

    public void setEnterGame(boolean enterGame) {
        this.enterGame = enterGame;
    }

    /** States of the order go to callback (see SsjjHaiWaiGooglePayVersion8.updateState). */
    public void pay(Context context, GooglePayProduct product, ResultCallback callback) {
        // uid and server are null in the log until setUid and setServerId have been called.
        Ut.logCommonI(TAG, "google pay " + product.getProductId() + " uid " + uid + " server " + serverId + " in game " + enterGame);
        payImpl.pay(context, product, callback);
    }

    /** Replenishes the paid purchases not yet consumed. */
    public void checkOrder(Context context) {
        payImpl.checkOrder(context);
    }

    /** (0, {productId: GooglePayProduct with its currency}) or 1. */
    public void queryProductInfos(Context context, List<String> productIds, ResultCallback callback) {
        payImpl.queryProductInfos(context, productIds, callback);
    }

    public void purchaseRelease() {
        payImpl.release();
    }

    public void getIntegrityToken(Context context, ResultCallback callback) {
        integrityImpl.getIntegrityToken(context, callback);
    }
}
