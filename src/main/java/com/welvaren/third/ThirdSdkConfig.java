/*
 * Reads the app's third-party SDK list from a string resource and sets up each SDK it names. For
 * each key, init looks up the ENTRIES row, gets the entry singleton through its static getInstance
 * by reflection, builds that row's SdkInfo type, marks it enabled and switches on each listed
 * feature flag, then hands it to the entry before calling init. A key that fails is logged and
 * skipped, so the other SDKs still load. The class also holds a consent flag that setCsModeAgreed
 * sets and isGdprConsent reads.
 */
package com.welvaren.third;

import android.content.Context;

import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.utils.Ut;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's third-party SDK list (string resource "thirdSdkConfig"): a JSON object whose keys name
 * the SDKs and whose arrays name the features switched on, e.g. {"facebook":["login","event"]}.
 * init creates each listed entry, gives it its SdkInfo and inits it.
 */
public class ThirdSdkConfig {

    private static final String TAG = "ThirdSdkConfig";

    /** key, entry class, SdkInfo type */
    private static final Object[][] ENTRIES = {
            {"google", "com.welvaren.third.google.GoogleEntry", BaseThirdSdk.GoogleSdkInfo.class},
            {"facebook", "com.welvaren.third.fb.FacebookEntry", BaseThirdSdk.FbSdkInfo.class},
            {"vk", "com.welvaren.third.vk.VkEntry", BaseThirdSdk.VkSdkInfo.class},
            {"huawei", "com.welvaren.third.huawei.HuaWeiEntry", BaseThirdSdk.SdkInfo.class},
            {"twitter", "com.welvaren.third.twitter.TwitterEntry", BaseThirdSdk.TwitterSdkInfo.class},
            {"tiktok", "com.welvaren.third.tiktok.TikTokEntry", BaseThirdSdk.TikTokSdkInfo.class},
            {"appsflyer", "com.welvaren.third.af.AppsFlyerEntry", BaseThirdSdk.AppsFlyerSdkInfo.class},
            {"ironsource", "com.welvaren.third.ironsource.IronsourceEntry", BaseThirdSdk.IronsourceSdkInfo.class},
            {"aihelp", "com.welvaren.third.aihelp.AIHelpEntry", BaseThirdSdk.SdkInfo.class},
    };

    /**
     * False until setCsModeAgreed is called.
     */
    private static boolean sCsModeAgreed;

    public static void setCsModeAgreed(boolean agreed) {
        sCsModeAgreed = agreed;
    }

    public static boolean isGdprConsent() {
        return sCsModeAgreed;
    }

    public static void init(Context context) {
        JSONObject list;
        try {
            // A missing resource or text that is not a JSON object stops here, and no third-party
            // SDK is set up.
            list = new JSONObject(Ut.getResString(context, "thirdSdkConfig"));
        } catch (Exception e) {
            Ut.logCommonE(TAG, "thirdSdkConfig is missing or not JSON: " + e.getMessage());
            return;
        }
        for (Iterator<String> it = list.keys(); it.hasNext(); ) {
            String key = it.next();
            Object[] row = find(key);
            // Keys that are not in ENTRIES, including differences in case, are logged and skipped.
            if (row == null) {
                Ut.logCommonE(TAG, "unknown third sdk: " + key);
                continue;
            }
            try {
                // The entry class must provide a static no-argument getInstance. If the class is
                // absent, the resulting error is caught below.
                BaseThirdSdk entry = (BaseThirdSdk) Class.forName((String) row[1]).getMethod("getInstance").invoke(null);
                // The SdkInfo types are public static nested classes with default constructors,
                // which is what newInstance needs.
                BaseThirdSdk.SdkInfo info = (BaseThirdSdk.SdkInfo) ((Class<?>) row[2]).newInstance();
                info.enabled = true;
                JSONArray features = list.optJSONArray(key);
                for (int i = 0; features != null && i < features.length(); i++) {
                    try {
                        // Each feature name gets "Enabled" appended and must match a public
                        // boolean field of the info type. For example, "login" on FbSdkInfo sets
                        // loginEnabled, while "pay" throws NoSuchFieldException, is logged, and
                        // the loop goes on with the next feature. If the key's value is not an
                        // array, only enabled is set.
                        info.getClass().getField(features.optString(i) + "Enabled").setBoolean(info, true);
                    } catch (NoSuchFieldException e) {
                        Ut.logCommonE(TAG, key + " has no feature " + features.optString(i));
                    }
                }
                // sdkInfo has to be set before init, because entries such as GoogleEntry read it
                // during init.
                entry.setSdkInfo(info);
                entry.init(context);
                Ut.logCommonI(TAG, "third sdk ready: " + key);
            } catch (Throwable e) {
                Ut.logCommonE(TAG, "third sdk " + key + " not loaded: " + e);
            }
        }
    }

    /**
     * A linear scan with exact, case-sensitive matching, returning null when no row's key matches.
     */
    private static Object[] find(String key) {
        for (Object[] row : ENTRIES) {
            if (row[0].equals(key)) {
                return row;
            }
        }
        return null;
    }
}
