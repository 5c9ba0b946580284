/*
 * Holds the FN configuration, read from a key=value asset, and a runtime map of values that the
 * platform adapter fills in, such as the device id after init and the oauth data.
 * SsjjFNSDK.onCreate triggers load. The channel getters read fixed keys of the loaded config, so
 * they return null until a load has succeeded. Device and network facts are read fresh from
 * DeviceInfo and ConnectivityManager on each call.
 */
package com.lanvelor.fnsdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvaren.utils.common.device.DeviceInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * FN ids and device facts. The ids come from the FN config asset (key=value lines); runtime
 * values (e.g. "hwdeviceId") are set by the platform adapter.
 */
public class FNInfo {
    static final String CONFIG_ASSET = "fn_config.properties";

    private static final Properties sConfig = new Properties();
    private static final Map<String, String> sValues = new HashMap<String, String>();

    static synchronized void load(Context context) {
        // A non-empty config returns early, so once loaded it is never reloaded. An empty or
        // unreadable asset leaves it empty, so the next call tries again. A null context is
        // skipped.
        if (!sConfig.isEmpty() || context == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_ASSET), "UTF-8")) {
            sConfig.load(reader);
        } catch (Exception e) {
            // Failure is only logged, and the config getters then answer null.
            LogUtil.e("FN config not read: " + e);
        }
    }

    /** A value of the FN config asset, or null. */
    public static String getConfig(String key) {
        return sConfig.getProperty(key);
    }

    public static String getValue(String key) {
        return sValues.get(key);
    }

    public static void setValue(String key, String value) {
        sValues.put(key, value);
    }

    public static String getSYChannel() {
        return getConfig("syChannel");
    }

    public static String getFNChannel() {
        return getConfig("fnChannel");
    }

    public static String getFNGid() {
        return getConfig("fnGid");
    }

    public static String getFNPid() {
        return getConfig("fnPid");
    }

    public static String getFNPTag() {
        return getConfig("fnPTag");
    }

    public static String getRawFNPid() {
        return getConfig("rawFnPid");
    }

    public static String getRawFNPTag() {
        return getConfig("rawFnPTag");
    }

    public static String getDeviceName() {
        return DeviceInfo.getModel();
    }

    public static String getDeviceType() {
        return "android";
    }

    /** "WIFI", the mobile network's subtype name (e.g. "LTE") or "MOBILE", or "NONE". */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as "NONE".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.isEmpty() ? "MOBILE" : subtype;
    }
}
