package com.welvaren.net.info;

import org.json.JSONObject;

/**
 * One entry of the third-party config asset; subclasses read their own fields.
 */
public class BaseInfo {

    public String type;

    public void parse(JSONObject json) {
        if (json != null) {
            type = json.optString("type");
        }
    }
}
