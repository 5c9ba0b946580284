/*
 * Keeps a static map from source text to translated text and answers lookups from it. initLanguage
 * must run first: it takes Plugin.appContext, initializes LanguageConfig and loads the map. Loads
 * read a language.txt for the current language, first from app storage and then from assets.
 * translate falls back to its input, and rollback swaps in pendingTranslations when one is set.
 */
package com.welvaren.plugin.assistant;

import android.content.Context;
import android.util.Log;

import com.welvaren.utils.Ut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageUtils {

    public static Map<String, String> translations = new HashMap<String, String>();
    public static Map<String, String> pendingTranslations;

    private static Context appContext;

    public static void initLanguage() {
        // Plugin.init sets appContext before calling this; if it is null, the file read uses
        // external storage and the asset fallback returns an empty string, which counts as a
        // failed load.
        appContext = Plugin.appContext;
        LanguageConfig.init(appContext);
        loadTranslations();
    }

    /**
     * 重新加载语言包。
     *
     * @return 是否加载成功
     */
    public static boolean loadTranslations() {
        String text = readLanguageFile("language.txt");

        if ("".equals(text) || text == null) {
            Ut.logAssistantI("language", "Load language fail! cancel switch language.");
            return false;
        }
        // Entries go into a fresh map that replaces translations only after the whole array has
        // parsed, so any JSONException leaves the previous map in use. Each entry maps its "cn"
        // text to its "fr" text, and a repeated "cn" keeps the later entry.
        Map<String, String> temp = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(text);
            JSONArray array = jsonObject.getJSONArray("translation");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String zh = obj.getString("cn");
                String fr = obj.getString("fr");
                temp.put(zh, fr);
            }
            translations = temp;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 切换语言并重新加载语言包
     *
     * @param languageCode
     * @return 是否切换成功
     */
    public static boolean switchLanguage(String languageCode) {
        if (!LanguageConfig.applyLanguage(appContext, languageCode)) {
            return false;
        }

        // If the reload fails this returns false, but nothing here undoes the language already
        // applied.
        if (loadTranslations()) {
            return true;
        }
        return false;
    }

    public static void rollback() {
        // The pending map is used once: it is cleared after the swap, so a second call does
        // nothing.
        if (pendingTranslations != null) {
            translations = pendingTranslations;
            pendingTranslations = null;
        }
    }

    /**
     * 翻译内容函数。
     *
     * @param content 待翻译内容
     * @return 翻译后的内容
     */
    public static String translate(String content) {
        String value = translations.get(content);
        // Example: with no entry for "abc", the quoted text is logged and "abc" comes back; an
        // entry mapped to an empty string is handled the same way.
        if ("".equals(value) || value == null) {
            Log.d("BaseLanguageUtils", "\"" + content + "\"");
        }
        if ("".equals(value) || value == null) {
            return content;
        }
        return value;
    }


    /**
     * 读取语言文件，本地文件读取失败时改读assets中的文件
     *
     * @param fileName 文件名
     * @return 文件内容
     */
    private static String readLanguageFile(String fileName) {
        String lang = LanguageConfig.getLanguage();
        // Example: language.txt resolves to assistant/files/<language dir>/language.txt, under
        // getFilesDir() or, with no context, under external storage; the same relative path is
        // used for assets.
        String fullPath = "assistant"+File.separator+"files"+File.separator+LanguageConfig.getLanguageDirName(lang)+File.separator+fileName;
        String path;
        if(appContext!=null) {
            path = appContext.getFilesDir() + File.separator + fullPath;
        }else {
            path = Ut.getExternalStorageDirectory() + File.separator + fullPath;
        }
        Ut.logAssistantI("language", "path: " + path);
        Ut.logAssistantI("language", "assets: " + fullPath);
        String result = readFileText(path);
        // Only a null from the file read triggers the asset fallback; an empty file returns "" and
        // is not retried from assets.
        if (null == result) {
            result = readAssetFile(appContext, fullPath);
        }
        return result;
    }

    /**
     * 将指定路径的文件，转成字符串。
     *
     * @param path 文件地址
     * @return 文件内容
     */
    private static String readFileText(String path) {
        String text = null;
        try {
            InputStream inputStream = new FileInputStream(path);
            int bufLen = inputStream.available();
            byte[] buffer = new byte[bufLen];
            inputStream.read(buffer);
            // text is set only after the read succeeds, so a missing file or an IOException yields
            // null, which readLanguageFile checks for.
            text = new String(buffer, "UTF-8");
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Ut.logAssistantI("language", "getFileContextFromPath fail");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 将本地assets中的文件，转成字符串。
     *
     * @param context 上下文
     * @param path    文件地址
     * @return 文件内容
     */
    private static String readAssetFile(Context context, String path) {
        // A null context returns "" while an open or read failure returns null; loadTranslations
        // treats both as failure.
        if (context == null) {
            return "";
        }
        String text = "";
        try {
            InputStream inputStream = context.getResources().getAssets().open(path);
            int bufLen = inputStream.available();
            byte[] buffer = new byte[bufLen];
            inputStream.read(buffer);

            text = new String(buffer, "UTF-8");
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Ut.logAssistantI("language", "getFileContextFromAssets fail");
            return null;
        }
        return text;
    }

}
