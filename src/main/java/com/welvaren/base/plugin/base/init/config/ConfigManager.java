package com.welvaren.base.plugin.base.init.config;

import com.welvaren.utils.Ut;

import org.json.JSONObject;

/**
 * The server's config, filled from the answer of the init request. A field the server leaves
 * out keeps its default.
 */
public class ConfigManager {
    private static ConfigManager sInstance;

    private JSONObject mConfig = new JSONObject();

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    public void parse(JSONObject config) {
        mConfig = config == null ? new JSONObject() : config;
        Ut.logBaseI("ConfigManager", "server config: " + mConfig);
    }

    public boolean isProtocolCheckEnabled() {
        return mConfig.optInt("protocol_check", 1) == 1;
    }

    public boolean isCaptchaEnabled() {
        return mConfig.optInt("captcha", 0) == 1;
    }

    public boolean isHWCaptchaEnabled() {
        return mConfig.optInt("hw_captcha", 0) == 1;
    }

    public boolean isConsentModeEnabled() {
        return mConfig.optInt("consent_mode", 0) == 1;
    }

    public String getReplenishUrl() {
        return mConfig.optString("replenish_url", "");
    }

    /** AIHelp conversation: "1" robot, "2" robot and human, "3" human. */
    public String getCustomerServiceType() {
        return mConfig.optString("cs_type", "1");
    }
}
