/*
 * Holds one set of six strings for Google pay: the verify URL, the obtain URL used by
 * obtainPurchase, and four keys. init fills them, and the getters read them. Until init runs, the
 * getters return the field defaults.
 */
package com.welvaren.third.google.core.pay;

/**
 * Where Google orders are verified and the keys the order requests carry; set by the base pay
 * module at its init.
 */
public class GooglePayConfig {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile GooglePayConfig instance;

    private String url = "";
    private String obtainUrl = "";
    private String signKey = "";
    private String appId = "";
    private String serverKey = "";
    private String channelKey = "";

    public static GooglePayConfig getInstance() {
        if (instance == null) {
            synchronized (GooglePayConfig.class) {
                if (instance == null) {
                    instance = new GooglePayConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces all six values at once. They are stored as given, with no null or format
     * check, so a later init fully overrides an earlier one.
     */
    public void init(String url, String obtainUrl, String signKey, String appId, String serverKey, String channelKey) {
        this.url = url;
        this.obtainUrl = obtainUrl;
        this.signKey = signKey;
        this.appId = appId;
        this.serverKey = serverKey;
        this.channelKey = channelKey;
    }

    public String getUrl() {
        return url;
    }

    public String getObtainUrl() {
        return obtainUrl;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getChannelKey() {
        return channelKey;
    }
}
