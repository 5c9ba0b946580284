// Stand-in for the legacy VK SDK: login opens the account picker for a result; the host hands the
// result back through onActivityResult, which answers a token made from the picked account.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import standin.AccountPicker;
import standin.AccountPickerActivity;

public class VKSdk {
    public static final int REQUEST_CODE = 0x0B01;

    public static VKSdk initialize(Context context) {
        return new VKSdk();
    }

    public VKSdk withPayments() {
        return this;
    }

    public static void login(Activity activity, String... scopes) {
        // The scopes are ignored here, where the VK SDK asks the user for them at login.
        activity.startActivityForResult(AccountPickerActivity.intent(activity, "VK"), REQUEST_CODE);
    }

    public static void logout() {
        VKAccessToken.replaceToken(null, null);
    }

    public static VKAccessToken getAccessToken() {
        return VKAccessToken.currentToken();
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String name = AccountPickerActivity.picked(data);
        if (resultCode != Activity.RESULT_OK || name == null) {
            callback.onError(new VKError(VKError.CANCELED, "user canceled"));
        } else if (name.isEmpty()) {
            callback.onError(new VKError(VKError.API_ERROR, "no account picked"));
        } else {
            // The token and user id are made on the device from the picked name, where the VK SDK
            // gets them from VK.
            VKAccessToken token = new VKAccessToken(AccountPicker.token("vk", name), "", String.valueOf(name.hashCode() & 0x7fffffff));
            VKAccessToken.replaceToken(null, token);
            callback.onResult(token);
        }
        return true;
    }
}
