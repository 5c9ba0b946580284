package com.welvaren.plugin.assistant;

import android.content.Context;

import com.welvaren.base.plugin.base.Language;
import com.welvaren.utils.Ut;

/**
 * The assistant's view of the SDK language (base Language): one current language for both.
 */
public class LanguageConfig extends Language {

    private static String sGameDefault;

    /** The game's default, used while the player has chosen none. */
    public static void setDefaultLanguage(String language) {
        sGameDefault = transformLanguage(language.trim().toLowerCase());
    }

    public static void init(Context context) {
        Language.init(context);
        if (sGameDefault != null && LANG_FILE_DIR_MAPPING.containsKey(sGameDefault)
                && Ut.isStringEmpty(Ut.getStringParam(context, SP_NAME, KEY_LANGUAGE, ""))) {
            sCurrentLanguage = sGameDefault;
        }
    }

    public static boolean applyLanguage(Context context, String language) {
        return setCurrentLanguage(context, language);
    }

    public static String getLanguage() {
        return getCurrentLanguage();
    }

    public static String getLanguageDirName(String language) {
        return getLanguageFileDir(language);
    }
}
