/*
 * Writes log lines under one fixed tag; info and error lines always print, while debug lines print
 * only when forceLog is set or after refreshDebugFlag has found an "ssjjSdk" directory at the root
 * of external storage.
 */
package com.welvaren.net.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class SdkLog {

    private static final String sdkDirPath = Environment.getExternalStorageDirectory()+ File.separator+"ssjjSdk";
    private static boolean debugEnabled = false;
    private static boolean forceLog = false;

    public static boolean refreshDebugFlag() {
        // The flag is recomputed on every call, so creating or deleting the directory takes effect
        // at the next refresh; the return value is always true.
        debugEnabled = new File(sdkDirPath).exists();
        return true;
    }

    public static void logDebug(String content) {
        if (forceLog) {
            Log.i("43_Sdk", content);
        } else if (debugEnabled) {
            Log.i("43_Sdk", content);
        }
    }

    public static void logInfo(String content) {
        Log.i("43_Sdk", content);
    }

    public static void logInfoKeyValue(String key, String value) {
        Log.i("43_Sdk", key + " -> " + value);
    }

    public static void logError(String content) {
        Log.e("43_Sdk", content);
    }

    public static void logErrorKeyValue(String key, String value) {
        Log.e("43_Sdk", key + " -> " + value);
    }
}
