/*
 * Builds full request URLs from a base address and a path, preferring the domain set by the game
 * over the SDK's api site.
 */
package com.welvaren.plugin.assistant.sdk.assistant;

import com.welvaren.base.plugin.base.init.net.SiteConfig;
import com.welvaren.utils.Ut;

/**
 * Base address of the assistant's requests: the game's "domainName", else the SDK's api site.
 */
public class DomainConfig {

    private static String sDomainName;

    public static void setDomainName(String domainName) {
        sDomainName = domainName;
    }

    public static String getApiUrl(String path) {
        String base = Ut.isStringEmpty(sDomainName) ? SiteConfig.sApiSite : sDomainName;
        if (!base.startsWith("http")) {
            base = "https://" + base;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }
}
