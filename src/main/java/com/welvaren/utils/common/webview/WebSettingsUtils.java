package com.welvaren.utils.common.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.welvaren.utils.common.device.PackageUtils;

import java.lang.reflect.Method;

/** @noinspection deprecation*/
public class WebSettingsUtils {
    /** Below API 33 (device and target) the removed setAppCacheEnabled is called by reflection, otherwise the default cache mode is used. */
    public static void configureAppCache(Context context, WebSettings settings, boolean enabled) {
        if (settings == null) {
            return;
        }
        // setAppCacheEnabled was removed from WebSettings in API 33, so it is looked up at
        // runtime. Any lookup or invoke failure is only printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && PackageUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.TIRAMISU) {
            Method setAppCacheEnabled;
            try {
                setAppCacheEnabled = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
                setAppCacheEnabled.invoke(settings, enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On this branch the enabled flag is ignored.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

}
