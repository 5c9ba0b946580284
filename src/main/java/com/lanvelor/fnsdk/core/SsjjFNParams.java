package com.lanvelor.fnsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parameters of an FN call: a string map and an object map. map() and mapObj() return the live
 * maps, so callers may copy into them.
 */
public class SsjjFNParams {
    private final Map<String, String> mStrMap = new HashMap<String, String>();
    private final Map<String, Object> mObjMap = new HashMap<String, Object>();

    public SsjjFNParams() {
    }

    public void put(String key, String value) {
        mStrMap.put(key, value);
    }

    public void add(String key, String value) {
        put(key, value);
    }

    public String get(String key) {
        return mStrMap.get(key);
    }

    /**
     * Reads an int from the string map or from an Integer in the object map, else the default.
     */
    public int get(String key, int def) {
        Object value = mStrMap.containsKey(key) ? mStrMap.get(key) : mObjMap.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putObj(String key, Object value) {
        mObjMap.put(key, value);
    }

    public Object getObj(String key) {
        return mObjMap.get(key);
    }

    public Map<String, String> map() {
        return mStrMap;
    }

    public Map<String, Object> mapObj() {
        return mObjMap;
    }

    public String toJson() {
        return new JSONObject(mStrMap).toString();
    }

    /**
     * Adds every value of a JSON object to the string map.
     */
    public SsjjFNParams fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mStrMap.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            LogUtil.e("fromJson: " + e.getMessage());
        }
        return this;
    }

    @Override
    public String toString() {
        return mStrMap + " " + mObjMap;
    }
}
