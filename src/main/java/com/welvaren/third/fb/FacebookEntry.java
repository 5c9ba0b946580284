/*
 * Facade over the Facebook login, app-event and sharing helpers, kept as a lazily created
 * process-wide singleton. The constructor builds one helper of each kind and records whether its
 * library classes are present. Each public action then checks its isUse method, which needs
 * sdkInfo (inherited from BaseThirdSdk) set and enabled, the matching feature flag on, and the
 * Facebook SDK initialized. init must run once those hold so the shared CallbackManager exists.
 * The host activity must pass its results to onActivityResult so login and share callbacks
 * registered on that manager fire.
 */
package com.welvaren.third.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.ShareContent;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.base.interfaces.IEvent;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.fb.core.FacebookEventImpl;
import com.welvaren.third.fb.core.FacebookLoginImpl;
import com.welvaren.third.fb.core.FacebookSocialImpl;
import com.welvaren.utils.Ut;

public class FacebookEntry extends BaseThirdSdk {

    private static final String TAG = "FacebookEntry";

    private static FacebookEntry instance;

    private CallbackManager callbackManager;

    //是否包含FB登录
    private final boolean hasLoginLib;
    private final ILogin fbLogin;

    //是否包含FB 事件
    private final boolean hasEventLib;
    private final IEvent fbEvent;

    private final boolean hasSocialLib;
    private final FacebookSocialImpl fbSocial;

    /**
     * Double-checked locking: the synchronized block runs only while instance is still null, and
     * the second check stops two threads that both saw null from each building an entry.
     */
    public static FacebookEntry getInstance() {
        if (instance == null) {
            synchronized (FacebookEntry.class) {
                if (instance == null) {
                    instance = new FacebookEntry();
                }
            }
        }
        return instance;
    }
    private FacebookEntry() {
        fbLogin = new FacebookLoginImpl();
        hasLoginLib = fbLogin.hasLib();

        fbEvent = new FacebookEventImpl();
        hasEventLib = fbEvent.hasLib();

        fbSocial = new FacebookSocialImpl();
        hasSocialLib = fbSocial.hasLib();
    }

    @Override
    public void init(Context context) {
        // A missing sdkInfo is only logged; every isUse method then returns false, so no
        // CallbackManager is created below.
        if(sdkInfo == null){
            Ut.logCommonE(TAG,"请检查第三方SDK清单是否有加入FB SDK");
        }
        if(!hasLibs()){
            return;
        }

        // The CallbackManager is created only if login is usable at this moment. Otherwise it
        // stays null, onActivityResult forwards nothing, and the login and share helpers get null
        // from getCallbackManager.
        if(isUseLogin()) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(Activity activity, ResultCallback callback){
        if(isUseLogin()) {
            fbLogin.login(activity, null, callback);
        }
    }

    public void logout(){
        if(isUseLogin()) {
            fbLogin.logout();
        }
    }

    public void initEvent(Context context){
        if(isUseEvent()) {
            if(fbEvent.init(context, null, null)) {
                Ut.logCommonI(TAG, "fb 事件初始化成功");
            } else {
                Ut.logCommonI(TAG, "fb 事件初始化失败");
            }
        }
    }

    public void logPurchaseEvent(Context context, String payment, String currencyCode){
        if(isUseEvent()) {
            fbEvent.logPurchaseEvent(context, payment, currencyCode);
        }
    }

    public void logEvent(Context context, String eventName, ThirdParams extraData){
        if(isUseEvent()) {
            fbEvent.logEvent(context, eventName, extraData);
        }
    }

    public void shareToFB(Activity activity, ShareContent shareContent, ResultCallback callback){
        if(isUseSocial()) {
            fbSocial.share(activity, shareContent, callback);
        }
    }

    /**
     * All four conditions must hold, and the cast expects sdkInfo to be an FbSdkInfo. Example:
     * loginEnabled is true but FacebookSdk is not yet initialized, so this gives false, login does
     * nothing and its callback is never called.
     */
    public boolean isUseLogin() {
        if(sdkInfo == null){
            return false;
        }
        return hasLoginLib && sdkInfo.enabled && ((FbSdkInfo) sdkInfo).loginEnabled && FacebookSdk.isInitialized();
    }

    public boolean isUseEvent() {
        if(sdkInfo == null){
            return false;
        }
        return hasEventLib && sdkInfo.enabled && ((FbSdkInfo) sdkInfo).eventEnabled && FacebookSdk.isInitialized();
    }

    public boolean isUseSocial() {
        if(sdkInfo == null){
            return false;
        }
        return hasSocialLib && sdkInfo.enabled && ((FbSdkInfo) sdkInfo).socialEnabled && FacebookSdk.isInitialized();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Checks only the core FacebookSdk class. A missing class is logged through Ut and gives
     * false, which makes init return early.
     */
    @Override
    public boolean hasLibs() {
        try {
            Class.forName("com.facebook.FacebookSdk");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonException(e);
        }
        return false;
    }

}
