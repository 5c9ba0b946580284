/*
 * A VK login that can do nothing: it reports no library, refuses init and fails every login
 * through the callback.
 */
package com.welvaren.third.vk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;

/**
 * Used when neither VK SDK is in the app: VK login is not available.
 */
public class VKNoImpl implements ILogin {

    @Override
    public boolean hasLib() {
        // False tells callers that no VK library stands behind this login.
        return false;
    }

    @Override
    public boolean init(Context context, ThirdParams data, ResultCallback callback) {
        return false;
    }

    @Override
    public void login(Activity activity, ThirdParams data, ResultCallback callback) {
        if (callback != null) {
            // Code 1 with the text no vk sdk is the only result login gives; a null callback hears
            // nothing.
            callback.onCallback(1, "no vk sdk", null);
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
    }
}
