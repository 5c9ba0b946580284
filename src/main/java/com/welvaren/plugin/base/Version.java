package com.welvaren.plugin.base;

/**
 * The platform SDK's version, read by name from com.welvaren.base.plugin.base.Version.
 */
public class Version {
    public static final String SDK_VERSION = "1.0.0";
}
