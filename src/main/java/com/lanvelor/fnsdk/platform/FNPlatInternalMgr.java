package com.lanvelor.fnsdk.platform;

import com.lanvelor.fnsdk.core.FNInfo;

/**
 * The platform's switches and values, read from the FN config asset. A missing value reads as
 * null, the given default, or 0.
 */
public class FNPlatInternalMgr {

    public static String getStringFnConfig(String key) {
        return FNInfo.getConfig(key);
    }

    public static boolean getBooleanFnConfig(String key, boolean def) {
        String value = FNInfo.getConfig(key);
        return value == null || value.trim().isEmpty() ? def : Boolean.parseBoolean(value.trim());
    }

    public static int getIntFnConfig(String key) {
        try {
            return Integer.parseInt(FNInfo.getConfig(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
