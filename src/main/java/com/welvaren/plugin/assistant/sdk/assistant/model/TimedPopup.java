/*
 * Builds a TimedPopup from JSON. Times are read in seconds and stored in milliseconds, and only
 * showCount is required.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

public class TimedPopup {
    /**
     * popupId, the three times and showCount are 0 when their keys are absent.
     */
    public int popupId;
    public long startTime;
    public long updateTime;
    public long expiredTime;
    public String url = "";
    public int showCount;

    public static TimedPopup fromJson (JSONObject jsonObject) {
        TimedPopup ret = null;
        try {
            ret = new TimedPopup();
            if (jsonObject.has("id")) {
            	ret.popupId = jsonObject.getInt("id");
            }
            // times arrive in seconds and are kept in milliseconds
            if (jsonObject.has("startTime")){
                // For example, 1700000000 becomes 1700000000000; multiplying by 1000 lets the
                // value be compared with System.currentTimeMillis.
                ret.startTime = jsonObject.getLong("startTime") * 1000;
            }
            if (jsonObject.has("updateTime")){
                ret.updateTime = jsonObject.getLong("updateTime") * 1000;
            }
            if (jsonObject.has("expiredTime")){
                ret.expiredTime = jsonObject.getLong("expiredTime") * 1000;
            }
            if (jsonObject.has("url")){
                ret.url = jsonObject.getString("url");
            }
            // showCount is read without a has() check. If it is missing, the error is reported and
            // the object is still returned with showCount 0 and every earlier field already
            // filled.
            ret.showCount = jsonObject.getInt("showCount");
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return ret;
    }
}
