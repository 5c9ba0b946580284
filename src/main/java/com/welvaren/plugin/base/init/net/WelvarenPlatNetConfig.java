/*
 * Fills SiteConfig's static host and site fields once, in the constructor, from the local config.
 * Hosts come from the authority of the site setting, BGP hosts from sBgpHost or else that
 * authority, and the route sites from sBgpRouterUrl or else the site itself.
 */
package com.welvaren.plugin.base.init.net;

import android.content.Context;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.net.SiteConfig;
import com.welvaren.utils.Ut;

import java.net.URI;

/**
 * The platform's net config, created by name from SiteConfig: sets every site from the site
 * setting of the local config (WelvarenLocalConfig.sSiteUrl, sBgpHost, sBgpRouterUrl).
 */
public class WelvarenPlatNetConfig {

    public WelvarenPlatNetConfig(Context context, boolean isTestMode) {
        String site = WelvarenLocalConfig.sSiteUrl;
        // With no site setting, nothing is written and SiteConfig keeps whatever values it already
        // had.
        if (Ut.isStringEmpty(site)) {
            Ut.logBaseE("WelvarenPlatNetConfig", "no site setting");
            return;
        }
        // Every site value must end in a slash so that appending "redirect" later yields a path
        // under the site rather than a longer last segment.
        if (!site.endsWith("/")) {
            site += "/";
        }
        // The raw authority is the host with any port, and user info if present, without scheme or
        // path. A site string that is not a valid URI makes URI.create throw here, before any
        // SiteConfig field has been changed.
        String host = URI.create(site).getRawAuthority();
        String bgpHost = Ut.isStringEmpty(WelvarenLocalConfig.sBgpHost) ? host : WelvarenLocalConfig.sBgpHost;
        String router = Ut.isStringEmpty(WelvarenLocalConfig.sBgpRouterUrl) ? site : WelvarenLocalConfig.sBgpRouterUrl;
        // The router gets the same trailing slash rule, whether it came from sBgpRouterUrl or fell
        // back to the site.
        if (!router.endsWith("/")) {
            router += "/";
        }

        SiteConfig.sMainApiSiteHost = host;
        SiteConfig.sPsgwSiteHost = host;
        SiteConfig.sYDSiteHost = host;
        SiteConfig.sBgpHost = bgpHost;
        SiteConfig.sPsgwSiteBgpHost = bgpHost;
        SiteConfig.sYDBgpHost = bgpHost;

        SiteConfig.sApiSite = site;
        SiteConfig.sPsgwSite = site;
        SiteConfig.sMobileSite = site;
        SiteConfig.sWebPSite = site;
        SiteConfig.sProtocolSite = site;
        SiteConfig.sDcsSite = site;
        SiteConfig.sRedireceSite = site + "redirect";

        SiteConfig.sBgpRouteSite1 = router;
        SiteConfig.sBgpRouteSite2 = router;
        SiteConfig.sBgpRouteSite3 = router;
    }
}
