/*
 * Static logging helpers that forward to DebugLog's assistant methods. log and info write the same
 * info lines, debug writes a key-value pair on that same info channel, and error alone goes to
 * DebugLog's error method.
 */
package com.welvaren.plugin.assistant.sdk.util;

import com.welvaren.utils.common.log.DebugLog;

/**
 * Assistant log lines, written to DebugLog's assistant channel.
 */
public class Logger {

    public static void log(String text) {
        DebugLog.logAssistantInfo(text);
    }

    public static void log(String key, String value) {
        DebugLog.logAssistantInfoKeyValue(key, value);
    }

    public static void info(String text) {
        DebugLog.logAssistantInfo(text);
    }

    public static void info(String key, String value) {
        DebugLog.logAssistantInfoKeyValue(key, value);
    }

    public static void debug(String key, String value) {
        DebugLog.logAssistantInfoKeyValue(key, value);
    }

    public static void error(String text) {
        DebugLog.logAssistantError(text);
    }
}
