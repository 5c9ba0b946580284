/*
 * Keeps static debug switches that gate every log call here, and loads an optional key/value test
 * config. init sets the switches from whether marker files exist under the external storage root,
 * with names decoded through Ut; the main debug switch also turns on the verbose, assistant, base
 * and common channels. Each log method writes only when the main switch and its channel's switch
 * are both set, under a fixed tag per channel. Until init runs all switches are false, so nothing
 * is logged and getConfig returns defaults.
 */
package com.welvaren.utils.common.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.file.FileUtils;
import com.welvaren.utils.common.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DebugLog {
    /**
     * Master switch: every log method and showToast do nothing while it is false, whatever the
     * channel switches say.
     */
    private static boolean debugEnabled;
    private static boolean netDebugEnabled;
    private static boolean dataTestEnabled;
    private static boolean thirdEventDebugEnabled;
    /**
     * These four channel switches are only ever set to true, in init when debugEnabled is on; a
     * later init that finds no marker leaves them set, but debugEnabled then blocks output.
     */
    private static boolean verboseEnabled;
    private static boolean assistantLogEnabled;
    private static boolean baseLogEnabled;
    private static boolean commonLogEnabled;

    /**
     * Null until init sees the data-test marker; then a fresh map is created and filled by
     * parseConfig from that same marker file, read as UTF-8.
     */
    private static Map<String, String> configMap;

    // Debug switches are turned on by the presence of marker files on external storage
    public static boolean init(Context context) {
        // With a null context nothing changes and every switch keeps its previous value.
        if (context != null) {
            netDebugEnabled = FileUtils.fileExists(Ut
                    .getExStorageRootPath(context)
                    + File.separator + Ut.decodeBase64ToString("Zm5zZGtfbmV0LmRlYnVn"));
            debugEnabled = FileUtils.fileExists(Ut.getExStorageRootPath(context)
                    + File.separator + Ut.decodeBase64ToString("c3Nqal9kZWJ1Zy5qcGc="));
            dataTestEnabled = FileUtils.fileExists(Ut
                    .getExStorageRootPath(context)
                    + File.separator + Environment.DIRECTORY_PICTURES + File.separator
                    + Ut.decodeBase64ToString("c3Nqal9kYXRhX3Rlc3QuanBn"));
            thirdEventDebugEnabled = FileUtils.fileExists(Ut
            		.getExStorageRootPath(context)
            		+ File.separator + Ut.decodeBase64ToString("dGhpcmRfZXZlbnRfc2RrLmRlYnVn"));

            if (debugEnabled) {
                assistantLogEnabled = true;
                baseLogEnabled = true;
                commonLogEnabled = true;
                verboseEnabled = true;
            }

            if (dataTestEnabled) {
                // parseConfig writes straight into configMap, so the map has to be created before
                // it is called.
                configMap = new HashMap<>();
                parseConfig(FileUtils.readFile(context, Ut.getExStorageRootPath(context)
                        + File.separator + Environment.DIRECTORY_PICTURES + File.separator
                        + Ut.decodeBase64ToString("c3Nqal9kYXRhX3Rlc3QuanBn"), "utf-8"));
            }
        }
        // Returns true in every case, even when context is null.
        return true;
    }

    public static boolean getDebugEnabled () {
        return debugEnabled;
    }

    public static boolean getNetDebugEnabled () {
        return netDebugEnabled;
    }

    public static boolean getThirdEventDebugEnabled () {
        return thirdEventDebugEnabled;
    }


    /**
     * An empty tag, as judged by StringUtils, drops the message before the switches are checked;
     * this is the only method whose tag the caller supplies.
     */
    public static void logInfo(String tag, String text) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }

        if (debugEnabled && verboseEnabled) {
            Log.i(tag, text);
        }
    }
      
       
    public static void logAssistantInfo(String text) {
        if (debugEnabled && assistantLogEnabled) {
            Log.i("43_ASSISTANT", text);
        }
    }

    /**
     * Key/value variants write "key -> value"; a null key or value appears as "null".
     */
    public static void logAssistantInfoKeyValue(String key, String value) {
        if (debugEnabled && assistantLogEnabled) {
            Log.i("43_ASSISTANT", key + " -> " + value);
        }
    }


    public static void logAssistantError(String text) {
        if (debugEnabled && assistantLogEnabled) {
            Log.e("43_ASSISTANT", text);
        }
    }

    public static void logAssistantErrorKeyValue(String key, String value) {
        if (debugEnabled && assistantLogEnabled) {
            Log.e("43_ASSISTANT", key + " -> " + value);
        }
    }

    public static void logAssistantException(Throwable tr) {
        if (debugEnabled && assistantLogEnabled) {
            Log.e("43_ASSISTANT", "", tr);
        }
    }

    public static void logAssistantExceptionWithMessage(String text, Throwable tr) {
        if (debugEnabled && assistantLogEnabled) {
            Log.e("43_ASSISTANT", text, tr);
        }
    }

    
    public static void logBaseInfo(String text) {
        if (debugEnabled && baseLogEnabled) {
            Log.i("43_BASE", text);
        }
    }

    public static void logBaseInfoKeyValue(String key, String value) {
        if (debugEnabled && baseLogEnabled) {
            Log.i("43_BASE", key + " -> " + value);
        }
    }

    public static void logBaseError(String text) {
        if (debugEnabled && baseLogEnabled) {
            Log.e("43_BASE", text);
        }
    }

    public static void logBaseErrorKeyValue(String key, String value) {
        if (debugEnabled && baseLogEnabled) {
            Log.e("43_BASE", key + " -> " + value);
        }
    }

    public static void logBaseWarning(String text) {
        if (debugEnabled && baseLogEnabled) {
            Log.w("43_BASE", text);
        }
    }
    
    public static void logBaseWarningKeyValue(String key, String value) {
        if (debugEnabled && baseLogEnabled) {
            Log.w("43_BASE", key + " -> " + value);
        }
    }

    /**
     * The base channel logs exceptions at warning level, whereas the assistant and common channels
     * use error level.
     */
    public static void logBaseException(Throwable tr) {
        if (debugEnabled && baseLogEnabled) {
            Log.w("43_BASE", "", tr);
        }
    }

    public static void logBaseExceptionWithMessage(String text, Throwable tr) {
        if (debugEnabled && baseLogEnabled) {
            Log.w("43_BASE", text, tr);
        }
    }


    public static void logCommonInfo(String text) {
        if (debugEnabled && commonLogEnabled) {
            Log.i("43_COMMON", text);
        }
    }

    public static void logCommonInfoKeyValue(String key, String value) {
        if (debugEnabled && commonLogEnabled) {
            Log.i("43_COMMON", key + " -> " + value);
        }
    }

    public static void logCommonError(String text) {
        if (debugEnabled && commonLogEnabled) {
            Log.e("43_COMMON", text);
        }
    }

    public static void logCommonErrorKeyValue(String key, String value) {
        if (debugEnabled && commonLogEnabled) {
            Log.e("43_COMMON", key + " -> " + value);
        }
    }

    public static void logCommonException(Throwable tr) {
        if (debugEnabled && commonLogEnabled) {
            Log.e("43_COMMON", "", tr);
        }
    }

    public static void logCommonExceptionWithMessage(String text, Throwable tr) {
        if (debugEnabled && commonLogEnabled) {
            Log.e("43_COMMON", text, tr);
        }
    }


    /**
     * Only the master switch is checked here; the channel switches do not apply.
     */
    public static void showToast(Context context, String text) {
        if (debugEnabled)
        	Ut.toastMsg(context, text);
    }

    public static String getConfig(String key, String def) {
        // The default is returned when no key is given, no config was loaded or the key is absent.
        if (StringUtils.isEmpty(key) || configMap == null || configMap.isEmpty()) {
            return def;
        }
        try {
            // parseConfig stores only split substrings, so a present key never maps to null here.
            if (configMap.containsKey(key)) {
                return configMap.get(key);
            }
        } catch (Exception e) {
        }
        return def;
    }

    // Each line holds key:value pairs separated by ':'
    private static void parseConfig(String configText) {
        // Lines are split on '\n' only, so a CRLF file leaves '\r' at the end of each value.
        // Example: "a:1:b:2" yields a -> 1 and b -> 2. A field without a value is skipped.
        if (StringUtils.isEmpty(configText)) {
            return;
        }
        try {
            String lines[] = configText.split("\n");
            for (String line : lines) {
                String s[] = line.split(":");
                if (s.length > 0) {
                    // Fields are taken two at a time, so a value cannot contain ':'; an empty line
                    // adds nothing, and a key seen again, on the same or a later line, overwrites
                    // the earlier value.
                    for (int i = 0; i + 1 < s.length; i += 2) {
                        configMap.put(s[i], s[i + 1]);
                    }
                }
            }
        } catch (Exception e) {
        }

    }


}
