package com.welvaren.base.plugin.base.init.resource;

import android.content.Context;

import com.welvaren.base.plugin.base.Language;
import com.welvaren.net.util.asset.AssetUtil;
import com.welvaren.utils.Ut;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts. A text is keyed by its Traditional Chinese wording; the asset
 * "welvaren_lang/<language dir>.json" ({"key":"text",...}) gives the current language's wording,
 * and a key without one is shown as it is.
 */
public class BaseLanguageUtils {
    private static final Map<String, JSONObject> sFiles = new HashMap<String, JSONObject>();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getValue(String key) {
        JSONObject texts = load(Language.getLanguageFileDir(Language.getCurrentLanguage()));
        String value = texts == null ? null : texts.optString(key, null);
        return Ut.isStringEmpty(value) ? key : value;
    }

    private static synchronized JSONObject load(String dir) {
        if (dir == null || sContext == null) {
            return null;
        }
        if (!sFiles.containsKey(dir)) {
            JSONObject texts = Ut.newJsonObject(AssetUtil.readAssetString(sContext, "welvaren_lang/" + dir + ".json"));
            if (texts == null) {
                Ut.logBaseI("BaseLanguageUtils", "no texts for " + dir);
            }
            sFiles.put(dir, texts);
        }
        return sFiles.get(dir);
    }
}
