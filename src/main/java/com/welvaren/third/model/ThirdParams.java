/*
 * Keeps two insertion-ordered maps. The put overload is chosen by the compile-time type of the
 * value: a String value goes to the string map, anything else to the object map. keys, extraKeys
 * and the map getters return the live maps, so changes made through them change this object.
 */
package com.welvaren.third.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Data of a third-party call: string params (the base params) and object params (the extra params).
 */
public class ThirdParams {

    private final Map<String, String> mStringParams = new LinkedHashMap<>();
    private final Map<String, Object> mObjectParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        mStringParams.put(key, value);
    }

    /**
     * A value cast to Object, even a String, lands here. A bare null literal picks the String
     * overload instead, because it is the more specific one.
     */
    public void put(String key, Object value) {
        mObjectParams.put(key, value);
    }

    /** A string param, else an object param as text, else null. */
    public String get(String key) {
        // containsKey is used so that a string key mapped to null returns null without consulting
        // the object map.
        if (mStringParams.containsKey(key)) {
            return mStringParams.get(key);
        }
        Object value = mObjectParams.get(key);
        // Example: put("n", 5) stores an Integer in the object map, and get("n") returns "5".
        return value == null ? null : String.valueOf(value);
    }

    public String getString(String key) {
        return get(key);
    }

    public Set<String> keys() {
        return mStringParams.keySet();
    }

    public Set<String> extraKeys() {
        return mObjectParams.keySet();
    }

    public Map<String, String> getStringParams() {
        return mStringParams;
    }

    public Map<String, Object> getObjectParams() {
        return mObjectParams;
    }

    /**
     * Returns the same map as getStringParams, and getExtraParams the same map as getObjectParams.
     */
    public Map<String, String> getBaseParams() {
        return mStringParams;
    }

    public Map<String, Object> getExtraParams() {
        return mObjectParams;
    }

    @Override
    public String toString() {
        return "ThirdParams{" + mStringParams + ", " + mObjectParams + "}";
    }
}
