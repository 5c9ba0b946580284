/*
 * Builds every API, site and BGP host string from the configured domain name, in a test or a
 * production form, and stores them in static fields that other classes read. Startup goes through
 * init, which forces test mode if a marker file exists and then fills the fields in a fixed order.
 * API hosts come first because site URLs are built from them. After that come BGP hosts, the
 * reflective platform config, ApiUrls, and last BgpManager, which reads what was set. Any
 * exception is logged, so a failure part-way leaves some fields set and the rest holding earlier
 * values.
 */
package com.welvaren.base.plugin.base.init.net;

import android.content.Context;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.file.FileUtils;

import java.io.File;
import java.lang.reflect.Constructor;

public class SiteConfig {
    /**
     * Set only by init(Context); calling init(Context, boolean) directly reuses whatever value the
     * last check left here.
     */
    private static boolean sIsDebugFileExists;
    private static boolean sIsTestMode = false;

    public static void init(Context context) {
        // Looks for a marker file, whose name is stored encoded, in the external storage root.
        sIsDebugFileExists = FileUtils.fileExists(Ut.getExStorageRootPath(context) + File.separator + Ut.decodeBase64ToString("c3Nqal9uZXRfZGVidWcuanBn"));
        init(context, sIsTestMode);
    }

    public static void init(Context context, boolean isTest) {

        // The marker file overrides the caller's flag, so test mode can only be switched on here,
        // never off.
        if (sIsDebugFileExists) {
            isTest = true;
        }

        sIsTestMode = isTest;
        try {
            initConfig(context, sIsTestMode);
            // bgp的router config
            initBgpRouter();

            // Pure mode is applied after the config step and before BgpManager.init, so BgpManager
            // sees BGP already disabled.
            if (WelvarenLocalConfig.sIsUsePureMode) {
                sIsUseBgp = false;
            }
            BgpManager.init(context);
        } catch (Exception e) {
            Ut.logBaseException(e);
        }
    }

    private static void initConfig(Context context, boolean isTestMode) {
        initApiHosts(isTestMode);
        initSiteUrls(context, isTestMode);
        initBgpSites(isTestMode);
        initPlatNetConfig(context, isTestMode);
    }

    /**
     * Builds the API host names that initSiteUrls needs, which is why initConfig calls this first.
     */
    private static void initApiHosts(boolean isTestMode) {
        if (isTestMode) {
            sMainApiSiteHost = Ut.decodeBase64ToString("YXBpLWRlbW8u") + WelvarenLocalConfig.sDomainName;
            // The test branch never assigns sPsgwSiteBgpHost, so on a first run in test mode it
            // stays null.
            sPsgwSiteHost = Ut.decodeBase64ToString("cHNndy1kZW1vLg==") + WelvarenLocalConfig.sDomainName;
        } else {
            String apiPrefix = WelvarenLocalConfig.sApiPrefix;
            // An empty or missing prefix falls back to an encoded default; for example, prefix
            // "abc" with domain "example.org" gives "abc.example.org".
            if (Ut.isStringEmpty(apiPrefix)) {
                apiPrefix = Ut.decodeBase64ToString("YXBp");
            }
            sMainApiSiteHost = apiPrefix + "." + WelvarenLocalConfig.sDomainName;
            sPsgwSiteHost = Ut.decodeBase64ToString("cHNndy4=") + WelvarenLocalConfig.sDomainName;
            sPsgwSiteBgpHost = Ut.decodeBase64ToString("cHNndy1iYWsu") + WelvarenLocalConfig.sDomainName;
        }

        // YD hosts are set here so they exist before BgpManager registers them.
        initYdSites();
    }


    // bgp参数host
    public static String sMainApiSiteHost;
    // 用于生成后台的url
    public static String sApiSite;
    public static String sMobileSite;
    // 服务协议中心地址
    public static String sProtocolSite;
    // 用于生成充值页面的url
    public static String sWebPSite;
    // 跳转站的域名
    public static String sRedireceSite;
    public static String sDcsSite;
    public static String sPsgwSite;
    public static String sPsgwSiteHost;
    public static String sPsgwSiteBgpHost;
    public static String sYDSiteHost;
    public static String sYDBgpHost;
    public static String sBgpRouteSite1;
    public static String sBgpRouteSite2;
    public static String sBgpRouteSite3;
    public static String sBgpHost;

    /**
     * Starts true, is cleared only by pure mode in init, and is read by BgpManager.init and
     * getSsjjBgp.
     */
    public static boolean sIsUseBgp = true;

    private static void initSiteUrls(Context context, boolean isTestMode) {
        // sApiSite and sPsgwSite are built from hosts set in initApiHosts, so this must run after
        // it.
        sApiSite = Ut.decodeBase64ToString("aHR0cHM6Ly8=") + sMainApiSiteHost + "/";
        sPsgwSite = Ut.decodeBase64ToString("aHR0cHM6Ly8=") + sPsgwSiteHost + "/";
        if (isTestMode) {
            sMobileSite = Ut.decodeBase64ToString("aHR0cHM6Ly9hLmRlbW8u") + WelvarenLocalConfig.sDomainName + "/";
            sWebPSite = Ut.decodeBase64ToString("aHR0cHM6Ly9wYXltZW50LWRlbW8u") + WelvarenLocalConfig.sDomainName + "/";
        } else {
            sMobileSite = Ut.decodeBase64ToString("aHR0cHM6Ly9hLg==") + WelvarenLocalConfig.sDomainName + "/";
            sWebPSite = Ut.decodeBase64ToString("aHR0cHM6Ly9wYXltZW50Lg==") + WelvarenLocalConfig.sDomainName + "/";
        }

        sProtocolSite = Ut.decodeBase64ToString("aHR0cHM6Ly9wcml2YWN5Lg==") + WelvarenLocalConfig.sDomainName + "/";
        // Built from sApiSite, so it has to come after the line that sets sApiSite.
        sRedireceSite = sApiSite + Ut.decodeBase64ToString("c2VydmljZS91c2VyL2NhbGxiYWNr");
        sDcsSite = Ut.decodeBase64ToString("aHR0cHM6Ly9kcGRjcy4=") + WelvarenLocalConfig.sDomainName + "/";
    }

    /**
     * Any side effect comes from the constructor alone and the instance is thrown away; if the
     * class or constructor is missing, the exception is logged and the rest of the config is
     * unaffected.
     */
    private static void initPlatNetConfig(Context context, boolean isTestMode) {
        try {
            Class<?> platConfigCls = Class.forName("com.welvaren.plugin.base.init.net.WelvarenPlatNetConfig");
            Constructor<?> constructor = platConfigCls.getConstructor(Context.class, boolean.class);
            constructor.newInstance(context, isTestMode);
        } catch (Exception e) {
            Ut.logBaseException(e);
        }
    }

    /**
     * The backup host and the three router sites change together with test mode; an exception
     * leaves them at their previous values.
     */
    private static void initBgpSites(boolean isTestMode) {
        try {
            if (isTestMode) {
                sBgpHost = Ut.decodeBase64ToString("YXBpLWJhay5kZW1vLg==") + WelvarenLocalConfig.sDomainName;
                sBgpRouteSite1 = Ut.decodeBase64ToString("aHR0cDovL3JvdXRlci5kZW1vLmh3cHRyZXBlYXQuY29tLw==");
                sBgpRouteSite2 = Ut.decodeBase64ToString("aHR0cDovL3JvdXRlci5kZW1vLmh3cHRyZXRyeS5jb20v");
                sBgpRouteSite3 = Ut.decodeBase64ToString("aHR0cDovL3JvdXRlci5kZW1vLmh3cHRyZWxheS5jb20v");
            } else {
                sBgpHost = Ut.decodeBase64ToString("YXBpLWJhay4=") + WelvarenLocalConfig.sDomainName;
                sBgpRouteSite1 = Ut.decodeBase64ToString("aHR0cHM6Ly9yb3V0ZXIuaHdwdHJlcGVhdC5jb20v");
                sBgpRouteSite2 = Ut.decodeBase64ToString("aHR0cHM6Ly9yb3V0ZXIuaHdwdHJldHJ5LmNvbS8=");
                sBgpRouteSite3 = Ut.decodeBase64ToString("aHR0cHM6Ly9yb3V0ZXIuaHdwdHJlbGF5LmNvbS8=");
            }
        } catch (Exception e) {
            Ut.logBaseException(e);
        }
    }

    private static void initYdSites() {
        // Picks between fixed hosts and hosts built from the domain, depending on whether the
        // domain name contains an encoded marker.
        if (WelvarenLocalConfig.sDomainName.contains(Ut.decodeBase64ToString("NDM5OQ=="))) {
            sYDSiteHost = Ut.decodeBase64ToString("eS40Mzk5ZGF0YS5jb20=");
            sYDBgpHost = Ut.decodeBase64ToString("eS1iYWsuNDM5OWRhdGEuY29t");
        } else {
            sYDSiteHost = Ut.decodeBase64ToString("eS4=") + WelvarenLocalConfig.sDomainName;
            sYDBgpHost = Ut.decodeBase64ToString("eS1iYWsu") + WelvarenLocalConfig.sDomainName;
        }
    }

    /**
     * Called only after initConfig has filled the host fields and before BgpManager.init, which
     * reads the ApiUrls route URLs.
     */
    private static void initBgpRouter() {
        ApiUrls.init();
    }

}
