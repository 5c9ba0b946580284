package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * The channel adapter: carries the channel names (init, login, logout, pay, ...) to the
 * publisher SDK. SsjjFNSDK creates the platform's subclass by name.
 */
public abstract class SsjjFNAdapter {

    /** Initialises the publisher SDK; answers 1 on success, -1 on failure. */
    public abstract void init(Activity activity, SsjjFNListener listener);

    /** Whether funcName is a channel name this adapter handles. */
    public abstract boolean isSurportFunc(String funcName);

    /** Runs a channel name. params may be null, and so may listener. */
    public abstract void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
