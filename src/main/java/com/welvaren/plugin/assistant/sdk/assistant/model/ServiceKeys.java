/*
 * Parses the configuration's metaData object into keys and server settings. Each of weixin,
 * shareKey, ocsKey, ocsServer and ocsPort is copied only when present and otherwise stays empty.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

public class ServiceKeys {
    public String weixin = "";
    public String shareKey = "";
    public String ocsKey = "";
    public String ocsServer = "";
    /**
     * Kept as the string that was read, not parsed into a number.
     */
    public String ocsPort = "";

    public static ServiceKeys fromJson (JSONObject jsonObject) {
        ServiceKeys ret = null;
        try {
            ret = new ServiceKeys();
            if (jsonObject.has("weixin")){
                ret.weixin = jsonObject.getString("weixin");
            }
            if (jsonObject.has("shareKey")){
                ret.shareKey = jsonObject.getString("shareKey");
            }
            if (jsonObject.has("ocsKey")){
                ret.ocsKey = jsonObject.getString("ocsKey");
            }
            if (jsonObject.has("ocsServer")){
                ret.ocsServer = jsonObject.getString("ocsServer");
            }
            if (jsonObject.has("ocsPort")){
                ret.ocsPort = jsonObject.getString("ocsPort");
            }

        } catch (JSONException e) {
            // Reached only when a present value cannot be converted; the error is reported and the
            // partly filled object is returned.
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return ret;
    }
}
