/*
 * Game-side parameter bag holding a string map and an object map, matching the core's
 * SsjjFNParams. The maps are package-visible so that FNSDK can copy them across the two layers.
 * toJson serialises only the string map.
 */
package com.lanvelor.fnsdk.lib.sdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters between the game and FNSDK: a string map and an object map.
 */
public class FNParam {
    final Map<String, String> mStrMap = new HashMap<String, String>();
    final Map<String, Object> mObjMap = new HashMap<String, Object>();

    public FNParam() {
    }

    public void put(String key, String value) {
        mStrMap.put(key, value);
    }

    public String get(String key) {
        return mStrMap.get(key);
    }

    public void putObj(String key, Object value) {
        mObjMap.put(key, value);
    }

    public Object getObj(String key) {
        return mObjMap.get(key);
    }

    public String toJson() {
        return new JSONObject(mStrMap).toString();
    }
}
