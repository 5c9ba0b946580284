package com.welvaren.base.plugin.base;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;

/**
 * The publishing region of the app, from the local config ("global", "kr", "jp", "vn", "hk",
 * "ru").
 */
public class Region {

    public static String getRegion() {
        return WelvarenLocalConfig.sRegion == null ? "global" : WelvarenLocalConfig.sRegion;
    }

    public static boolean isKoreanArea() {
        return "kr".equalsIgnoreCase(getRegion());
    }

    public static boolean isJapanArea() {
        return "jp".equalsIgnoreCase(getRegion());
    }

    public static boolean isVietnamArea() {
        return "vn".equalsIgnoreCase(getRegion());
    }

    public static boolean isHKArea() {
        return "hk".equalsIgnoreCase(getRegion());
    }

    public static boolean isRussiaArea() {
        return "ru".equalsIgnoreCase(getRegion());
    }
}
