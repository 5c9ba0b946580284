/*
 * Drives VK login through the classic VKSdk. login starts the SDK's own login screen with a fixed
 * permission list. The outcome arrives only when the host passes its activity result to
 * onLoginResult, which turns the SDK's token or error into one ResultCallback call. hasLib tells
 * callers whether VKSdk is on the classpath; init and invoke do nothing and return false.
 */
package com.welvaren.third.vk.core.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.report.ReportManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * Login through VKSdk. Results come back through onLoginResult, which the host activity must feed
 * with its activity result. The callback gets code 0 with a ThirdParams on success, and code 1
 * with a message and null data on failure.
 */
public class VkLoginImplV1 implements ILogin {
    /**
     * Permission names requested from VK on every login.
     */
    private static final String[] scopes = new String[]{"friends",
            "offline",
            "groups",
            "nohttps",
            "wall",
            "photos"};

    @Override
    public void login(Activity activity, ThirdParams data, final ResultCallback callback) {
        try {
            // This only starts the flow, so the callback is used here only when the call itself
            // throws. Catching Throwable also covers errors such as a missing VK class, which are
            // not Exceptions.
            VKSdk.login(activity, scopes);
        } catch (Throwable e) {
            if (callback != null) callback.onCallback(1, e.getMessage(), null);
        }
    }

    @Override
    public void logout() {
        try {
            VKSdk.logout();
        } catch (Throwable e) {
            // A logout failure is only printed; nothing is reported to callers.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, final ResultCallback callback) {
        try {
            // The anonymous VKCallback maps a token to code 0 and a VKError to code 1.
            VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

                @Override
                public void onResult(VKAccessToken token) {
                    if (callback != null) {
                        ThirdParams result = new ThirdParams();
                        // Token and user id use the same keys as VkLoginImplV2, so callers can
                        // read vkLoginToken and vkUserId from either version.
                        result.put("vkLoginToken", token.accessToken);
                        result.put("vkLoginSecret", token.secret);
                        result.put("vkUserId", token.userId);
                        callback.onCallback(0, "vk login successful", result);
                    }
                    Ut.logCommonI("VkLoginImpl", "vk login successful");
                }

                @Override
                public void onError(VKError error) {
                    if (callback != null)
                        callback.onCallback(1, error.errorMessage, null);
                    Ut.logCommonE("VkLoginImpl", "vk login error:" + error.errorMessage);

                    // SDK errors and exceptions are reported under the same code, 203016; only
                    // this path includes VK's own error code.
                    ReportManager.getInstance().reportError(203016, "vk login error code:" + error.errorCode + ", error message:" + error.errorMessage);
                }
            });
        } catch (Throwable e) {
            if (callback != null)
                callback.onCallback(1, "vk login exception: " + e.getMessage(), null);
            Ut.logCommonE("VkLoginImpl", "vk login exception:" + e.getMessage());

            ReportManager.getInstance().reportError(203016, "vk login exception:" + e.getMessage());
        }
    }

    @Override
    public boolean hasLib() {
        try {
            // Looking the class up by name lets this return false, rather than throw, when the
            // library is absent.
            Class.forName("com.vk.sdk.VKSdk");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonI("VkLoginImpl", "vk login lib is not exist");
            return false;
        }
    }

    @Override
    public boolean init(Context application, ThirdParams thirdConfig, ResultCallback callback) {
        // Nothing is set up, so this always returns false even though nothing failed.
        return false;
    }

    public boolean invoke(String methodName, ThirdParams data, ResultCallback callback) {
        return false;
    }
}
