package com.welvaren.plugin.assistant.sdk.util;

import com.welvaren.utils.common.log.DebugLog;

/**
 * Reports an error caught while reading the assistant config.
 */
public class ErrorReporter {

    public static void report(Throwable tr) {
        DebugLog.logAssistantException(tr);
    }
}
