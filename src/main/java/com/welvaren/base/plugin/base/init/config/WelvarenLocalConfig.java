/*
 * Fills the public static settings fields by reflection from the asset welvaren_config.properties,
 * with a matching system property taking precedence. load(Context) must run before other code
 * reads these fields; until then they hold Java defaults (null or false), except sDomainName,
 * which starts as an empty string. A new static, non-final field whose name starts with s becomes
 * configurable with no other change.
 */
package com.welvaren.base.plugin.base.init.config;

import android.content.Context;

import com.welvaren.utils.Ut;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * The app's local settings, loaded from one plain asset of key=value lines. A field sXxx is read
 * from the key "xxx"; a system property "welvaren.xxx" overrides the asset (the host and tests
 * point the site at their stand-in server that way).
 */
public class WelvarenLocalConfig {
    private static final String ASSET_NAME = "welvaren_config.properties";

    // the site setting: every site of SiteConfig, the BGP failover host and the BGP router site
    public static String sSiteUrl;
    public static String sBgpHost;
    public static String sBgpRouterUrl;

    public static String sClientId;
    public static String sClientKey;
    public static String sChannelId;
    public static String sRegion;
    public static String sDepartment;
    public static String sDomainName = "";
    public static String sApiPrefix;
    public static String sTranslateType;
    public static String sLevelQueue;
    public static String sGameTime;
    public static String sInstallPreserveQueue;
    public static String sRolePreserveQueue;
    public static String sIosClientId;
    public static String sUserAgreementUrl;
    public static String sUserPrivacyUrl;

    public static boolean sIsReqInitPermission;
    public static boolean sIsUsePureMode;
    public static boolean sIsOpenExamineMode;
    public static boolean sUseHWSilentLogin;
    public static boolean sUseGoogleSilentLogin;
    public static boolean sShowBoundTempAccountAutoLoginFailedToast;
    public static boolean sAutoShowTempWelBackView;
    public static boolean sLoginThirdAccountAfterAutoFailed;
    public static boolean sShowWelBackToast;
    public static boolean sShowWelBackViewWhenFirstLogin;
    public static boolean sUnifyWelbackView;

    public static void load(Context context) {
        Properties props = new Properties();
        // A missing or unreadable asset is only logged; props then stays empty, so only system
        // properties can set fields.
        try (InputStream in = context.getAssets().open(ASSET_NAME)) {
            // Reading through a UTF-8 Reader keeps non-Latin values intact; Properties.load on a
            // raw stream would decode them as ISO-8859-1.
            props.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            Ut.logBaseE("WelvarenLocalConfig", "asset " + ASSET_NAME + " not read: " + e);
        }
        for (Field field : WelvarenLocalConfig.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            // This skips ASSET_NAME (it is final) and any field that is not static or whose name
            // does not start with s.
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || !field.getName().startsWith("s")) {
                continue;
            }
            // Drops the leading s and lowercases the next letter: sClientId gives clientId, and
            // sIsUsePureMode gives isUsePureMode.
            String key = Character.toLowerCase(field.getName().charAt(1)) + field.getName().substring(2);
            // The asset value is passed as the default of System.getProperty, so welvaren.clientId
            // wins over clientId. When neither is present, the field keeps its current value.
            String value = System.getProperty("welvaren." + key, props.getProperty(key));
            if (value == null) {
                continue;
            }
            try {
                if (field.getType() == boolean.class) {
                    // parseBoolean is true only for "true" in any case; any other text, such as
                    // "yes" or "1", sets false.
                    field.setBoolean(null, Boolean.parseBoolean(value.trim()));
                } else {
                    // Every non-boolean field is set as a trimmed String, so each such field must
                    // be declared String.
                    field.set(null, value.trim());
                }
            } catch (IllegalAccessException e) {
                Ut.logBaseException(e);
            }
        }
    }
}
