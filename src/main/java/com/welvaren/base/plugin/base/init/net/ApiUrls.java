/*
 * Turns the base addresses in SiteConfig into full endpoint strings kept in public static fields.
 * init() joins each base with a fixed path, so it must run after SiteConfig's sites are set, and
 * again whenever they change; until then every field is null. Account, login and most extension
 * endpoints hang off the api site. Reporting and APM use the DCS site, payment endpoints the PSGW
 * site, the agreement and privacy pages the protocol site, and the hosted game page the mobile
 * site.
 */
package com.welvaren.base.plugin.base.init.net;

/**
 * Every server endpoint, built from SiteConfig's sites by init().
 */
public class ApiUrls {
    // init, report, bgp
    public static String sInitUrl;
    public static String sReportUrl;
    public static String sBgpRouteUrl1;
    public static String sBgpRouteUrl2;
    public static String sBgpRouteUrl3;
    public static String sApmUrl;
    public static String sAppCheckUrl;

    // account
    public static String sAutoLoginUrl;
    public static String sAccountLoginUrl;
    public static String sAccountRegisterUrl;
    public static String sTempLoginUrl;
    public static String sFindPasswordUrl;
    public static String sChangePasswordUrl;
    public static String sEmailBindThirdAccountUrl;
    public static String sCancelUserUrl;
    public static String sEMailVerifyUrl;
    public static String sIsShowGraphicsUrl;
    public static String sShowCaptchaUrl;
    public static String sUserAgreementUrl;
    public static String sUserPrivacyUrl;

    // third-party login
    public static String sGoogleLoginUrl;
    public static String sFbLoginUrl;
    public static String sVKLoginBeginUrl;
    public static String sVkLoginUrl;
    public static String sVkLoginUrl2;
    public static String sHuaweiLoginUrl;
    public static String sIosLoginUrl;
    public static String sInitiateTwitterLoginUrl;
    public static String sTwitterLoginUrl;
    public static String sThirdRedirectUri;

    // extensions
    public static String sUploadImgUrl;
    public static String sRealNameVerifiedCheckUrl;
    public static String sRealNameSubmitUrl;
    public static String sSocialStatusUrl;
    public static String sUpdateSocialStatusUrl;
    public static String sGoogleTranslateUrl;
    public static String sMsTranslateUrl;
    public static String sMsTranslateBatchUrl;
    public static String sVoiceUploadUrl;
    public static String sVoiceDownloadUrl;
    public static String sHFGameInfoUrl;
    public static String sHFGamePageUrl;
    public static String sCzkgInfoUrl;
    public static String sPayConfigUrl;
    public static String sGooglePayOrderUrl;
    public static String sGooglePayObtainUrl;
    public static String sHuaweiPayOrderUrl;
    public static String sOneStorePayOrderUrl;

    public static void init() {
        // Plain concatenation adds no slash, so each site must end with "/": a site ending in
        // /api/ gives .../api/sdk/init. A null site makes the field start with "null".
        String api = SiteConfig.sApiSite;
        sInitUrl = api + "sdk/init";
        sReportUrl = SiteConfig.sDcsSite + "report/error";
        // The three BGP router urls share one path and differ only in their site.
        sBgpRouteUrl1 = SiteConfig.sBgpRouteSite1 + "bgp/router";
        sBgpRouteUrl2 = SiteConfig.sBgpRouteSite2 + "bgp/router";
        sBgpRouteUrl3 = SiteConfig.sBgpRouteSite3 + "bgp/router";
        sApmUrl = SiteConfig.sDcsSite + "apm/log";
        sAppCheckUrl = SiteConfig.sPsgwSite + "pay/app_check";

        sAutoLoginUrl = api + "user/auto_login";
        sAccountLoginUrl = api + "user/login";
        sAccountRegisterUrl = api + "user/register";
        sTempLoginUrl = api + "user/guest_login";
        sFindPasswordUrl = api + "user/find_password";
        sChangePasswordUrl = api + "user/change_password";
        sEmailBindThirdAccountUrl = api + "user/bind_email";
        sCancelUserUrl = api + "user/cancel";
        sEMailVerifyUrl = api + "user/email_code";
        sIsShowGraphicsUrl = api + "captcha/need";
        sShowCaptchaUrl = api + "captcha/page";
        // These two come from the protocol site. WelvarenLocalConfig's own sUserAgreementUrl and
        // sUserPrivacyUrl are neither read nor written here.
        sUserAgreementUrl = SiteConfig.sProtocolSite + "protocol/agreement";
        sUserPrivacyUrl = SiteConfig.sProtocolSite + "protocol/privacy";

        sGoogleLoginUrl = api + "third/google/login";
        sFbLoginUrl = api + "third/facebook/login";
        sVKLoginBeginUrl = api + "third/vk/begin";
        sVkLoginUrl = api + "third/vk/login";
        sVkLoginUrl2 = api + "third/vk/login2";
        sHuaweiLoginUrl = api + "third/huawei/login";
        sIosLoginUrl = api + "third/apple/login";
        sInitiateTwitterLoginUrl = api + "third/twitter/initiate";
        sTwitterLoginUrl = api + "third/twitter/login";
        sThirdRedirectUri = api + "third/redirect";

        sUploadImgUrl = api + "image/upload";
        sRealNameVerifiedCheckUrl = api + "realname/check";
        sRealNameSubmitUrl = api + "realname/submit";
        sSocialStatusUrl = api + "social/status";
        sUpdateSocialStatusUrl = api + "social/update";
        sGoogleTranslateUrl = api + "translate/google";
        sMsTranslateUrl = api + "translate/ms";
        sMsTranslateBatchUrl = api + "translate/ms_batch";
        sVoiceUploadUrl = api + "voice/upload";
        sVoiceDownloadUrl = api + "voice/download";
        sHFGameInfoUrl = api + "hfgame/info";
        // The game page is built on the mobile site, while its info call goes to the api site.
        sHFGamePageUrl = SiteConfig.sMobileSite + "hfgame/page";
        // From here on the endpoints are built on the PSGW site, as sAppCheckUrl is above.
        sCzkgInfoUrl = SiteConfig.sPsgwSite + "pay/czkg";
        sPayConfigUrl = SiteConfig.sPsgwSite + "pay/config";
        sGooglePayOrderUrl = SiteConfig.sPsgwSite + "pay/google/order";
        sGooglePayObtainUrl = SiteConfig.sPsgwSite + "pay/google/obtain";
        sHuaweiPayOrderUrl = SiteConfig.sPsgwSite + "pay/huawei/order";
        sOneStorePayOrderUrl = SiteConfig.sPsgwSite + "pay/onestore/order";
    }
}
