/*
 * Reads the real-name block of the init config into one object with string fields that are never
 * null. parse() fills this same instance and returns it, or returns null when there is no block.
 * The platform tests compare case-insensitively, so an unknown or empty platform makes both of
 * them false.
 */
package com.welvaren.base.plugin.base.extension.realname;

import org.json.JSONObject;

/**
 * The real-name block of the server's init config: {"enabled":1, "platform":"funtap"|"travellet",
 * "scope":"newly"|"all", "location", "token", "verify_url", "view_url"}. Disabled when absent.
 */
public class RealNameConfig {

    private boolean enabled;
    private String platform = "";
    private String scope = "";
    private String location = "";
    private String token = "";
    private String verifyUrl = "";
    private String viewUrl = "";

    // null when there is no block
    public RealNameConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Only the number 1 enables the config; a missing key, 0, 2 or any other value leaves it
        // disabled.
        enabled = json.optInt("enabled", 0) == 1;
        // Each missing string key becomes "", so no getter ever returns null after a parse.
        platform = json.optString("platform", "");
        scope = json.optString("scope", "");
        location = json.optString("location", "");
        token = json.optString("token", "");
        verifyUrl = json.optString("verify_url", "");
        viewUrl = json.optString("view_url", "");
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Case-insensitive: "FunTap" matches too; with an empty platform both this and isTravellet()
     * return false.
     */
    public boolean isFunTap() {
        return "funtap".equalsIgnoreCase(platform);
    }

    public boolean isTravellet() {
        return "travellet".equalsIgnoreCase(platform);
    }

    public String getScope() {
        return scope;
    }

    public String getLocation() {
        return location;
    }

    public String getToken() {
        return token;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public String getViewUrl() {
        return viewUrl;
    }
}
