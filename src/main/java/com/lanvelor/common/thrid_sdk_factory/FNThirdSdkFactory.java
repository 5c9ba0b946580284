package com.lanvelor.common.thrid_sdk_factory;

import android.app.Activity;

import com.huawei.hms.support.account.AccountAuthManager;
import com.lanvelor.fnsdk.core.LogUtil;

/**
 * Entry of the store SDKs (Huawei, OneStore, ...) for the overseas layer. Answers code 0 on success.
 */
public class FNThirdSdkFactory {

    private static volatile FNThirdSdkFactory instance;

    public static FNThirdSdkFactory getInstance() {
        if (instance == null) {
            synchronized (FNThirdSdkFactory.class) {
                if (instance == null) {
                    instance = new FNThirdSdkFactory();
                }
            }
        }
        return instance;
    }

    private FNThirdSdkFactory() {
    }

    /**
     * Signs in with the store account; code 0 carries "authCode".
     */
    public void login(Activity activity, FNThirdSdkType type, FNThirdSdkParams params, final FNThirdSdkCallback callback) {
        if (type != FNThirdSdkType.HUAWEI) {
            LogUtil.i("no login for " + type);
            callback.onCallback(1, "login not supported: " + type, new FNThirdSdkParams());
            return;
        }
        AccountAuthManager.signIn(activity, new AccountAuthManager.SignInListener() {
            @Override
            public void onSignIn(AccountAuthManager.AuthAccount account) {
                callback.onCallback(0, "login success", new FNThirdSdkParams().add("authCode", account.getAuthorizationCode()));
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.i("huawei sign in failed: " + code + " " + message);
                callback.onCallback(code == AccountAuthManager.CANCELED ? 2 : 1, message, new FNThirdSdkParams());
            }
        });
    }
}
