package com.welvaren.third.base;

import android.content.Context;
import android.content.Intent;

import com.welvaren.third.callback.ResultCallback;

/**
 * Base of every third-party entry. ThirdSdkConfig sets sdkInfo from the app's SDK list, then calls init.
 */
public abstract class BaseThirdSdk {

    protected SdkInfo sdkInfo;

    public void setSdkInfo(SdkInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public abstract void init(Context context);

    public abstract void release();

    public abstract boolean hasLibs();

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback);

    /**
     * One entry of the SDK list. The per-feature flags are named after the features listed for it
     * (feature "login" sets loginEnabled).
     */
    public static class SdkInfo {
        public boolean enabled;
    }

    public static class FbSdkInfo extends SdkInfo {
        public boolean loginEnabled;
        public boolean eventEnabled;
        public boolean socialEnabled;
    }

    public static class VkSdkInfo extends SdkInfo {
        public boolean loginEnabled;
        public boolean socialEnabled;
    }

    public static class TwitterSdkInfo extends SdkInfo {
        public boolean loginEnabled;
    }

    public static class TikTokSdkInfo extends SdkInfo {
        public boolean eventEnabled;
    }

    public static class AppsFlyerSdkInfo extends SdkInfo {
        public boolean eventEnabled;
    }

    public static class IronsourceSdkInfo extends SdkInfo {
        public boolean adEnabled;
    }

    public static class GoogleSdkInfo extends SdkInfo {
        public boolean loginEnabled;
        public boolean eventEnabled;
    }
}
