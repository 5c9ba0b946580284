/*
 * Keeps the SDK's current and default language codes in static state, maps each code to a resource
 * directory name and to a spec code, and saves the user's choice in shared preferences. init loads
 * a Language by class name through reflection and runs its protected setup methods in order: both
 * mappings, then the default, then the current code from storage. setCurrentLanguage normalizes
 * its input and accepts only codes that are keys of the directory mapping. Lookups fall back to
 * the default language's directory or to the English spec code.
 */
package com.welvaren.base.plugin.base;

import android.content.Context;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.utils.Ut;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class Language {

	/**
	 * SDK language codes used as keys of both mappings; several, such as "jp" and "vn", are not
	 * ISO codes, and transSdkLanguageToInternational converts those.
	 */
	public static final String LANG_CN = "zh_cn";
	public static final String LANG_TW = "zh_tw";
	public static final String LANG_EN = "en";
	public static final String LANG_JP = "jp";
	public static final String LANG_KO = "ko";
	public static final String LANG_RU = "ru";
	public static final String LANG_TH = "th";
	public static final String LANG_VN = "vn";
	public static final String LANG_PT = "pt";
	public static final String LANG_AR = "ar";
	public static final String LANG_TR = "tr";
	public static final String LANG_ID = "id";
	public static final String LANG_DE = "de";
	public static final String LANG_FR = "fr";
	public static final String LANG_PL = "pl";
	public static final String LANG_ES = "es";
	public static final String LANG_MS = "ms";
	public static final String LANG_IT = "it";

	/**
	 * "ja" is never a mapping key; transformLanguage turns it into LANG_JP before any lookup.
	 */
	public static final String LANG_JA = "ja";

	/**
	 * 兼容老的语言码
	 */
	/** CN 老的语言码 */
	public static final String LANG_CN_OLD = "cn";
	/** HK地区使用老的语言码 */
	public static final String LANG_TW_OLD = "hk";
	/** ID地区使用老的语言码 */
	public static final String LANG_ID_OLD = "in";

	/**
	 * Values returned by getCurrentSpecLang; apart from SPEC_LANG_JA they have the same text as
	 * the matching LANG_* codes.
	 */
	public static final String SPEC_LANG_CN = "zh_cn";
    public static final String SPEC_LANG_HK = "zh_tw";
	public static final String SPEC_LANG_EN = "en";
	public static final String SPEC_LANG_JP = "jp"; 
	public static final String SPEC_LANG_RU = "ru";
	public static final String SPEC_LANG_TH = "th";
	public static final String SPEC_LANG_VN = "vn";
	public static final String SPEC_LANG_PT = "pt";
	public static final String SPEC_LANG_AR = "ar";
	public static final String SPEC_LANG_TR = "tr";
	public static final String SPEC_LANG_ID = "id";
	public static final String SPEC_LANG_DE = "de";
	public static final String SPEC_LANG_FR = "fr";
	public static final String SPEC_LANG_PL = "pl";
	public static final String SPEC_LANG_ES = "es";
	public static final String SPEC_LANG_MS = "ms";
	public static final String SPEC_LANG_KO = "ko";
	public static final String SPEC_LANG_IT = "it";

	public static final String SPEC_LANG_JA = "ja";

	/**
	 * Resource directory names returned by getLanguageFileDir, keyed by code in
	 * initFileDirMapping.
	 */
	public static final String FILE_DIR_CN = "china";
	public static final String FILE_DIR_HK = "taiwan";
	public static final String FILE_DIR_EN = "english";
    public static final String FILE_DIR_RU = "russian";

	public static final String FILE_DIR_TH = "thailand";

	public static final String FILE_DIR_JP = "japan";

	public static final String FILE_DIR_VN = "vietnam";
    
    public static final String FILE_DIR_KO = "korea";
    
    public static final String FILE_DIR_PT = "portugal"; // 葡萄牙
    
    public static final String FILE_DIR_AR = "arab";
    
    public static final String FILE_DIR_TR = "turkey";
    
    public static final String FILE_DIR_ID = "indonesia";
    
    public static final String FILE_DIR_DE = "germany";
    
    public static final String FILE_DIR_FR = "france";
    
    public static final String FILE_DIR_PL = "poland";
    
    public static final String FILE_DIR_ES = "spain";
    
    public static final String FILE_DIR_MS = "malaysia";
    
    public static final String FILE_DIR_IT = "italy";
    
    // sp
    protected static final String SP_NAME = "welvaren_hw_lang_pref";
    /**
     * Preference file and key shared by setCurrentLanguage, which writes the code, and
     * initCurrentLanguage, which reads it back on the next init.
     */
    protected static final String KEY_LANGUAGE = "language";
    
    // 当前语言码
    protected static String sCurrentLanguage;
    // 默认语言码
    protected static String sDefaultLanguage;
    
    // 语言码与资源目录的映射关系
    protected final static Map<String, String> LANG_FILE_DIR_MAPPING = new HashMap<>();
    // 语言码与规范语言码的映射关系
    protected static final Map<String, String> SPEC_LANG_MAPPING = new HashMap<>();
    
    /**
     * The order matters: initCurrentLanguage falls back to sDefaultLanguage, so setDefaultLanguage
     * must run first. Any exception, such as the class being absent, is swallowed; the maps then
     * stay empty, both language fields stay null and every setCurrentLanguage call returns false.
     */
    public static void init(Context context) {
        try {
            Class<?> plat = Class.forName("com.welvaren.plugin.base.PlatLanguage");
            Constructor<?> platCon = plat.getConstructor();
            Language platLang = (Language) platCon.newInstance();

            platLang.initFileDirMapping();
            platLang.initSpecLangMapping();
            platLang.setDefaultLanguage();
            platLang.initCurrentLanguage(context);
        } catch (Exception e) {
        }
    }
    
    /**
     * Example: " HK " is trimmed to "HK", lowercased to "hk", turned into "zh_tw" by
     * transformLanguage, found in the mapping and stored. Null, empty or unmapped input returns
     * false and leaves both the field and the stored preference unchanged.
     */
    public static boolean setCurrentLanguage(Context context, String language) {
        if (Ut.isStringEmpty(language)) {
            return false;
        }
        
        language = language.trim().toLowerCase();
        language = transformLanguage(language);
        
        if (!LANG_FILE_DIR_MAPPING.containsKey(language)) {
            return false;
        }
        
        sCurrentLanguage = language;
        
        Ut.setStringParam(context, SP_NAME, KEY_LANGUAGE, language);
        
        return true;
    }
    
    public static String getDefaultLanguage() {
        return sDefaultLanguage;
    }
    
    public static String getCurrentLanguage() {
        return sCurrentLanguage;
    }
    
    /**
     * An unmapped or null code falls back to the default language's directory; if the default is
     * unmapped as well, null is returned.
     */
    public static String getLanguageFileDir(String lang) {
        String fileDir = LANG_FILE_DIR_MAPPING.get(lang);
        if (Ut.isStringEmpty(fileDir)) {
            fileDir = LANG_FILE_DIR_MAPPING.get(sDefaultLanguage);
        }
        return fileDir;
    }
    
    /**
     * Example: "JP" becomes "ja", "vn" becomes "vi" and "zh_tw" becomes "zh-tw" (hyphen, not
     * underscore); any other value, null included, is returned as given.
     */
    public static String transSdkLanguageToInternational(String sdkLang) {
        String internationalLang = sdkLang;
        if (LANG_JP.equalsIgnoreCase(sdkLang)) {
            internationalLang = "ja";
        }
        if (LANG_VN.equalsIgnoreCase(sdkLang)) {
            internationalLang = "vi";
        }
        if (LANG_TW.equalsIgnoreCase(sdkLang)) {
            internationalLang = "zh-tw";
        }
        if (LANG_CN.equalsIgnoreCase(sdkLang)) {
            internationalLang = "zh-cn";
        }
        return internationalLang;
    }
    
    /**
     * A current code with no spec entry, or a null one when init failed, yields "en".
     */
    public static String getCurrentSpecLang() {
        String spec = SPEC_LANG_MAPPING.get(sCurrentLanguage);
        if (Ut.isStringEmpty(spec)) {
            spec = SPEC_LANG_EN;
        }
        return spec;
    }
    
    /**
     * Region checks run in this order and the first match wins; any area not listed gets English.
     */
    protected void setDefaultLanguage() {
        if (Region.isKoreanArea()) {
            sDefaultLanguage = LANG_KO;
        } else if (Region.isJapanArea()) {
            sDefaultLanguage = LANG_JP;
        } else if (Region.isVietnamArea()) {
            sDefaultLanguage = LANG_VN;
        } else if (Region.isHKArea()) {
            sDefaultLanguage = LANG_TW;
        } else if (Region.isRussiaArea()) {
            sDefaultLanguage = LANG_RU;
        } else {
            sDefaultLanguage = LANG_EN;
        }
    }
    
    /**
     * The stored value was already normalized by setCurrentLanguage, so here it is only lowercased
     * and not checked against the mapping again.
     */
    protected void initCurrentLanguage(Context context) {
        // 先从 sp 中获取当前语言码
        String lang = Ut.getStringParam(context, SP_NAME, KEY_LANGUAGE, "");

        // 如果 sp 中没有存储语言码，那么直接用默认值
        if (Ut.isStringEmpty(lang)) {
            sCurrentLanguage = sDefaultLanguage;
        } else {
            lang = lang.toLowerCase();
            sCurrentLanguage = lang;
        }
    }
    
    /**
     * These 18 keys are the whole set of codes that setCurrentLanguage accepts.
     */
    protected void initFileDirMapping() {
        LANG_FILE_DIR_MAPPING.put(LANG_TW, FILE_DIR_HK);
        LANG_FILE_DIR_MAPPING.put(LANG_CN, FILE_DIR_CN);
        LANG_FILE_DIR_MAPPING.put(LANG_EN, FILE_DIR_EN);
        LANG_FILE_DIR_MAPPING.put(LANG_JP, FILE_DIR_JP); // Japanese
        LANG_FILE_DIR_MAPPING.put(LANG_RU, FILE_DIR_RU);
        LANG_FILE_DIR_MAPPING.put(LANG_TH, FILE_DIR_TH);
        LANG_FILE_DIR_MAPPING.put(LANG_VN, FILE_DIR_VN); // Vietnam
        LANG_FILE_DIR_MAPPING.put(LANG_PT, FILE_DIR_PT);
        LANG_FILE_DIR_MAPPING.put(LANG_AR, FILE_DIR_AR);
        LANG_FILE_DIR_MAPPING.put(LANG_TR, FILE_DIR_TR);
        LANG_FILE_DIR_MAPPING.put(LANG_ID, FILE_DIR_ID); // Indonesia
        LANG_FILE_DIR_MAPPING.put(LANG_DE, FILE_DIR_DE);
        LANG_FILE_DIR_MAPPING.put(LANG_FR, FILE_DIR_FR);
        LANG_FILE_DIR_MAPPING.put(LANG_PL, FILE_DIR_PL);
        LANG_FILE_DIR_MAPPING.put(LANG_ES, FILE_DIR_ES);
        LANG_FILE_DIR_MAPPING.put(LANG_MS, FILE_DIR_MS);
         LANG_FILE_DIR_MAPPING.put(LANG_KO, FILE_DIR_KO);
        // 意大利语言
        LANG_FILE_DIR_MAPPING.put(LANG_IT, FILE_DIR_IT);
    }
    
    /**
     * Same keys as the directory mapping, so every accepted current code has a spec code. The
     * Japanese entry reads WelvarenLocalConfig.sDepartment at the time this runs, so that field
     * changes the result only if it is set before init.
     */
    protected void initSpecLangMapping() {
        SPEC_LANG_MAPPING.put(LANG_TW, SPEC_LANG_HK);
        SPEC_LANG_MAPPING.put(LANG_CN, SPEC_LANG_CN);
        SPEC_LANG_MAPPING.put(LANG_EN, SPEC_LANG_EN);
        // hw1 部门的日语使用 ja
        if ("hw1".equals(WelvarenLocalConfig.sDepartment)) {
        	SPEC_LANG_MAPPING.put(LANG_JP, SPEC_LANG_JA);
        } else {
        	SPEC_LANG_MAPPING.put(LANG_JP, SPEC_LANG_JP); // Japanese
        }
        SPEC_LANG_MAPPING.put(LANG_RU, SPEC_LANG_RU);
        SPEC_LANG_MAPPING.put(LANG_TH, SPEC_LANG_TH);
        SPEC_LANG_MAPPING.put(LANG_VN, SPEC_LANG_VN); // Vietnam
        SPEC_LANG_MAPPING.put(LANG_PT, SPEC_LANG_PT);
        SPEC_LANG_MAPPING.put(LANG_AR, SPEC_LANG_AR);
        SPEC_LANG_MAPPING.put(LANG_TR, SPEC_LANG_TR);
        SPEC_LANG_MAPPING.put(LANG_ID, SPEC_LANG_ID); // Indonesia
        SPEC_LANG_MAPPING.put(LANG_DE, SPEC_LANG_DE);
        SPEC_LANG_MAPPING.put(LANG_FR, SPEC_LANG_FR);
        SPEC_LANG_MAPPING.put(LANG_PL, SPEC_LANG_PL);
        SPEC_LANG_MAPPING.put(LANG_ES, SPEC_LANG_ES);
        SPEC_LANG_MAPPING.put(LANG_MS, SPEC_LANG_MS);
         SPEC_LANG_MAPPING.put(LANG_KO, SPEC_LANG_KO);
        // 意大利语言
        SPEC_LANG_MAPPING.put(LANG_IT, SPEC_LANG_IT);
    }
    
    /**
     * Matching ignores case: "cn" becomes zh_cn, "hk" becomes zh_tw, "in" becomes id and "ja"
     * becomes jp; any other input is returned unchanged.
     */
    protected static String transformLanguage(String lang) {
    	if (LANG_CN_OLD.equalsIgnoreCase(lang)) {
    		return LANG_CN;
    	}
    	if (LANG_TW_OLD.equalsIgnoreCase(lang)) {
    		return LANG_TW;
    	}
    	if (LANG_ID_OLD.equalsIgnoreCase(lang)) {
    		return LANG_ID;
    	}
    	if (LANG_JA.equalsIgnoreCase(lang)) {
    		lang = LANG_JP;
    	}
    	return lang;
    }
}
