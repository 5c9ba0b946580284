/*
 * Mutable bag of SDK values kept in two separate HashMaps. add and get use only the string map,
 * while addObj and getObj use only the object map. The same key can therefore hold a value in
 * each, and get never sees an object value.
 */
package com.welvaren.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters and results of the SDK: a string map and an object map. toStrMap() and toObjMap()
 * return the live maps.
 */
public class SsjjHaiWaiParams {
    private final Map<String, String> mStrMap = new HashMap<String, String>();
    private final Map<String, Object> mObjMap = new HashMap<String, Object>();

    public SsjjHaiWaiParams() {
    }

    public void add(String key, String value) {
        mStrMap.put(key, value);
    }

    public void addObj(String key, Object value) {
        mObjMap.put(key, value);
    }

    public String get(String key) {
        return mStrMap.get(key);
    }

    public String getStringParam(String key) {
        return get(key);
    }

    public Object getObj(String key) {
        return mObjMap.get(key);
    }

    public void clear() {
        mStrMap.clear();
        mObjMap.clear();
    }

    /**
     * Live map: writes through it change this object, as Welvaren does with putAll.
     */
    public Map<String, String> toStrMap() {
        return mStrMap;
    }

    public Map<String, Object> toObjMap() {
        return mObjMap;
    }

    @Override
    public String toString() {
        return mStrMap + " " + mObjMap;
    }
}
