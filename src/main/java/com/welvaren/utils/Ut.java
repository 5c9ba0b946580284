/*
 * Static helper facade for the rest of the code. Most methods forward one-to-one to DebugLog,
 * StringUtils, PackageUtils, JsonUtils, FilePathUtils, FileUtils, UrlUtils and PrefsUtil. HTML
 * escaping, random strings, number parsing, toasts, Base64, MD5, AES, boolean and long preferences
 * and date splitting are worked out here instead. The class holds no mutable state; its only
 * shared field is the constant entity table, which the escape and unescape methods walk in
 * opposite orders. The public methods written out here that take a Context return a default or do
 * nothing when it is null.
 */
package com.welvaren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaren.net.util.PrefsUtil;
import com.welvaren.net.util.ThreadUtil;
import com.welvaren.net.util.ToastUtil;
import com.welvaren.utils.common.JsonUtils;
import com.welvaren.utils.common.ReflectUtils;
import com.welvaren.utils.common.StringUtils;
import com.welvaren.utils.common.device.ActivityResolver;
import com.welvaren.utils.common.device.DeviceInfo;
import com.welvaren.utils.common.device.PackageUtils;
import com.welvaren.utils.common.file.FilePathUtils;
import com.welvaren.utils.common.file.FileUtils;
import com.welvaren.utils.common.log.DebugLog;
import com.welvaren.utils.common.url.UrlUtils;
import com.welvaren.utils.http.core.model.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The tree-wide helper facade. Most members hand over to the utils classes.
 */
public class Ut {

    public static boolean init(Context context) {
        // Returns whatever DebugLog.init reports; every logging method below also goes to
        // DebugLog.
        return DebugLog.init(context);
    }

    // ---- logging ----
    public static void logBaseI(String text) { DebugLog.logBaseInfo(text); }
    /**
     * Each log method forwards unchanged; two-argument forms map to the KeyValue variants and
     * Throwable forms to the exception variants.
     */
    public static void logBaseI(String tag, String text) { DebugLog.logBaseInfoKeyValue(tag, text); }
    public static void logBaseE(String text) { DebugLog.logBaseError(text); }
    public static void logBaseE(String tag, String text) { DebugLog.logBaseErrorKeyValue(tag, text); }
    public static void logBaseW(String text) { DebugLog.logBaseWarning(text); }
    public static void logBaseException(Throwable tr) { DebugLog.logBaseException(tr); }
    public static void logBaseException(String text, Throwable tr) { DebugLog.logBaseExceptionWithMessage(text, tr); }
    public static void logCommonI(String text) { DebugLog.logCommonInfo(text); }
    public static void logCommonI(String tag, String text) { DebugLog.logCommonInfoKeyValue(tag, text); }
    public static void logCommonE(String text) { DebugLog.logCommonError(text); }
    public static void logCommonE(String tag, String text) { DebugLog.logCommonErrorKeyValue(tag, text); }
    public static void logCommonException(Throwable tr) { DebugLog.logCommonException(tr); }
    public static void logCommonException(String text, Throwable tr) { DebugLog.logCommonExceptionWithMessage(text, tr); }
    public static void logAssistantI(String text) { DebugLog.logAssistantInfo(text); }
    public static void logAssistantI(String tag, String text) { DebugLog.logAssistantInfoKeyValue(tag, text); }

    public static boolean isOpenThirdEventSdkDebugMode() {
        return DebugLog.getThirdEventDebugEnabled();
    }

    public static void showLogToast(Context context, String text) {
        DebugLog.showToast(context, text);
    }

    // ---- strings ----
    public static boolean isStringEmpty(String s) {
        // As StringUtils.isEmpty defines it, only null or length 0 count as empty; a string of
        // spaces is a value.
        return StringUtils.isEmpty(s);
    }

    public static boolean isStringValue(String s) {
        return !StringUtils.isEmpty(s);
    }

    public static boolean isEmail(String s) {
        return !isStringEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
    }

    // A body is HTML when it starts with a tag such as <!DOCTYPE or <html
    public static boolean isHtml(String s) {
        if (isStringEmpty(s)) {
            return false;
        }
        // Lower-cased so that <HTML> and <!DOCTYPE html> both match; leading spaces are trimmed
        // first.
        String t = s.trim().toLowerCase();
        // Only the start is checked for doctype and html, but <body may sit anywhere; a lone <div>
        // is not HTML.
        return t.startsWith("<!doctype") || t.startsWith("<html") || t.contains("<body");
    }

    /**
     * Plain character to entity pairs; & must stay first so escaping never re-escapes an entity it
     * just wrote, and unescaping walks the table backwards for the same reason.
     */
    private static final String[][] HTML_ENTITIES = {
            {"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"}, {"'", "&#39;"}};

    public static String replaceStrToHtml(String s) {
        if (isStringEmpty(s)) {
            return s;
        }
        for (String[] e : HTML_ENTITIES) {
            // Example: a<b&c becomes a&lt;b&amp;c; had < gone first, the later & step would turn
            // &lt; into &amp;lt;.
            s = s.replace(e[0], e[1]);
        }
        return s;
    }

    public static String htmlReplace(String s) {
        if (isStringEmpty(s)) {
            return s;
        }
        // Reverse order decodes &amp; last, so &amp;lt; yields the text &lt; rather than <.
        for (int i = HTML_ENTITIES.length - 1; i >= 0; i--) {
            s = s.replace(HTML_ENTITIES[i][1], HTML_ENTITIES[i][0]);
        }
        // Two more apostrophe forms that the table does not hold are decoded after it.
        return s.replace("&#039;", "'").replace("&apos;", "'");
    }

    public static String getRandomCharAndNum(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // 62 possible characters per position; a length of zero or less gives "".
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static double parseDouble(String s) {
        try {
            // Null or non-numeric text lands in the catch and yields 0; " 2.5 " gives 2.5.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean parseBoolean(String s, boolean def) {
        // def covers only null and ""; a string of spaces trims to "" and returns false.
        if (isStringEmpty(s)) {
            return def;
        }
        // True only for true in any letter case; yes or 1 gives false, not def.
        return Boolean.parseBoolean(s.trim());
    }

    // ---- toasts ----
    public static void toastMsg(Context context, String msg) {
        ToastUtil.showToast(context, msg);
    }

    public static void toastCenterRoundRectMsg(Context context, String msg) {
        toastPicRoundRectMsg(context, msg, null);
    }

    public static void toastPicRoundRectMsg(final Context context, final String msg, final Drawable icon) {
        if (context == null) {
            return;
        }
        ThreadUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                // 12 dp in pixels, used for padding and corner radius; at density 2.0 that is 24
                // px, with 12 px between icon and text.
                int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
                GradientDrawable bg = new GradientDrawable();
                // Alpha 204 of 255 gives a black background at about 80% opacity.
                bg.setColor(Color.argb(204, 0, 0, 0));
                bg.setCornerRadius(pad);
                TextView tv = new TextView(context);
                // The concatenation shows a null msg as the text null instead of failing.
                tv.setText("" + msg);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(pad, pad, pad, pad);
                tv.setBackground(bg);
                if (icon != null) {
                    // setCompoundDrawables uses the drawable's existing bounds, so the caller must
                    // size the icon or it will not show.
                    tv.setCompoundDrawables(icon, null, null, null);
                    tv.setCompoundDrawablePadding(pad / 2);
                }
                // A custom-view Toast, centred on screen for the short duration.
                Toast toast = new Toast(context);
                toast.setView(tv);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    // ---- encoding and crypto ----
    public static String decodeBase64ToString(String s) {
        if (isStringEmpty(s)) {
            return "";
        }
        try {
            // Malformed input is caught and returns "", as does null or "".
            return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeBase64ToString(String s) {
        if (s == null) {
            return "";
        }
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String md5(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Hex of the 16-byte MD5 digest, so a success is always 32 lowercase characters.
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints ff rather than a negative
            // value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // AES/ECB/PKCS5 with the MD5 of the key text as the 128-bit key; Base64 text out
    private static Cipher aes(int mode, String key) throws Exception {
        // The key text is hashed to exactly 16 bytes, giving AES-128 for a key of any length; a
        // null key is hashed as the text null.
        byte[] k = MessageDigest.getInstance("MD5").digest(("" + key).getBytes(StandardCharsets.UTF_8));
        // ECB mode takes no IV, so the same text and key always give the same output.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher;
    }

    public static String encryptAES(String text, String key) {
        if (isStringEmpty(text)) {
            // null and "" come back unchanged rather than encrypted.
            return text;
        }
        try {
            byte[] out = aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            logCommonException(e);
            // Any failure is logged and yields "".
            return "";
        }
    }

    public static String decryptAES(String text, String key) {
        if (isStringEmpty(text)) {
            return text;
        }
        try {
            // Input must be Base64 as encryptAES writes it; a wrong key usually fails the padding
            // check and lands in the catch.
            byte[] out = aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            logCommonException(e);
            // Failure returns "" after logging, so a bad key never throws to the caller.
            return "";
        }
    }

    // ---- device, package, resources ----
    public static int getOsVersion() {
        return DeviceInfo.getSdkInt();
    }

    public static int getTargetVersion(Context context) {
        return PackageUtils.getTargetSdkVersion(context);
    }

    public static String getMetaDataString(Context context, String key) {
        return PackageUtils.getAppMetaData(context, key);
    }

    public static String getMetaDataString(Context context, String key, String def) {
        return PackageUtils.getAppMetaDataOrDefault(context, key, def);
    }

    public static String getMetaStringInActivity(Context context, String key, String className) {
        return PackageUtils.getActivityMetaData(context, key, className);
    }

    public static String getResString(Context context, String name) {
        return PackageUtils.getResString(context, name);
    }

    public static long getFirstInstallTime(Context context) {
        return PackageUtils.getFirstInstallTime(context);
    }

    public static String getSystemLanguage(Context context) {
        return PackageUtils.getLanguage(context);
    }

    public static String getSystemLanguageRegion(Context context) {
        return PackageUtils.getCountry(context);
    }

    public static boolean hasActivity(Context context, String packageName, String className) {
        return ActivityResolver.canResolveActivity(context, packageName, className);
    }

    public static boolean isScreenLandscape(Context context) {
        // A null Context reads as not landscape, as does any orientation other than landscape.
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---- json ----
    public static String getJsonString(JSONObject json, String name, String def) {
        return JsonUtils.optString(json, name, def);
    }

    public static int getJsonInt(JSONObject json, String name, int def) {
        return JsonUtils.optInt(json, name, def);
    }

    public static long getJsonLong(JSONObject json, String name, long def) {
        return JsonUtils.optLong(json, name, def);
    }

    public static JSONArray getJsonArray(JSONObject json, String name) {
        return JsonUtils.optJSONArray(json, name);
    }

    public static JSONObject getJsonObject(JSONObject json, String name) {
        return JsonUtils.getJSONObject(json, name);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return JsonUtils.getJSONObjectAt(array, index);
    }

    public static void putJsonString(JSONObject json, String name, String value) {
        JsonUtils.putString(json, name, value);
    }

    public static JSONObject newJsonObject(String text) {
        return JsonUtils.parseJSONObject(text);
    }

    public static JSONArray transformStrToJsonArray(String text) {
        return JsonUtils.parseJSONArraySafe(text);
    }

    public static String transformJsonArrayToStr(JSONArray array) {
        return JsonUtils.arrayToString(array);
    }

    public static String getStaticStringField(String className, String fieldName, String def) {
        return ReflectUtils.getStaticStringField(className, fieldName, def);
    }

    // ---- storage and paths ----
    public static String getExStorageRootPath(Context context) {
        return FilePathUtils.getExternalRootPath(context);
    }

    public static String getExternalStorageDirectory() {
        return FilePathUtils.getExternalStoragePath();
    }

    public static boolean isOpenScopeStorage(Context context) {
        return FileUtils.isScopedStorageEnabled(context);
    }

    public static boolean isPrivatePath(Context context, String path) {
        return FilePathUtils.isInternalOrExternalPath(context, path);
    }

    public static String convertUnifiedRootPath(Context context, String path) {
        return FilePathUtils.convertToCurrentAppPath(context, path);
    }

    public static String getFileName(String path) {
        return FilePathUtils.getFileName(path);
    }

    public static Uri getFileUri(Context context, File file) {
        return FileUtils.getUriForFile(context, file);
    }

    // ---- url ----
    public static String encodeUrl(Map<String, String> params) {
        return UrlUtils.buildQuery(params);
    }

    public static String encodeUrl(HttpRequest request) {
        return UrlUtils.buildQuery(request);
    }

    public static void openBrowser(Context context, String url) {
        UrlUtils.openWeb(context, url);
    }

    // ---- preferences ----
    public static String getStringParam(Context context, String spName, String key, String def) {
        return PrefsUtil.getPref(context, spName, key, def);
    }

    public static void setStringParam(Context context, String spName, String key, String value) {
        PrefsUtil.putPref(context, spName, key, value);
    }

    private static SharedPreferences prefs(Context context, String spName) {
        // A MODE_PRIVATE preferences file named spName, readable only by this app.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanParam(Context context, String spName, String key, boolean def) {
        // A null Context returns def; a key stored under another type makes getBoolean throw
        // ClassCastException.
        return context == null ? def : prefs(context, spName).getBoolean(key, def);
    }

    public static void setBooleanParam(Context context, String spName, String key, boolean value) {
        // A null Context drops the write without any error.
        if (context != null) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // after sees the new value.
            prefs(context, spName).edit().putBoolean(key, value).apply();
        }
    }

    public static long getLongParam(Context context, String spName, String key, long def) {
        // Same null rule as getBooleanParam: def comes back without touching preferences.
        return context == null ? def : prefs(context, spName).getLong(key, def);
    }

    public static void setLongParam(Context context, String spName, String key, long value) {
        if (context != null) {
            prefs(context, spName).edit().putLong(key, value).apply();
        }
    }

    // ---- time ----
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // {year, month (1-12), day}; empty for a negative time
    public static int[] getDateArrFromTimestamp(long time) {
        if (time < 0) {
            // A negative time gives a zero-length array, so callers must check the length before
            // indexing.
            return new int[0];
        }
        // Calendar.getInstance uses the device's default time zone, so the same time may give a
        // different day on another device.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Calendar.MONTH counts from 0, so the +1 turns January's 0 into 1.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }
}
