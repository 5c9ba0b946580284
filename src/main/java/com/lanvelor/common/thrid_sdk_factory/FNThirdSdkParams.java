/*
 * A string-keyed bag passed between FNThirdSdkFactory and its callers. add and addObj return the
 * same object so calls can be chained, and a later value for a key replaces the earlier one.
 */
package com.lanvelor.common.thrid_sdk_factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Values passed to and from the third-party SDKs: strings, and objects such as callbacks.
 */
public class FNThirdSdkParams {

    private final Map<String, Object> values = new HashMap<>();

    public FNThirdSdkParams add(String key, String value) {
        values.put(key, value);
        return this;
    }

    public FNThirdSdkParams addObj(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public String get(String key) {
        Object value = values.get(key);
        // Non-String values such as consume_listener give null here; getObj returns them.
        return value instanceof String ? (String) value : null;
    }

    public Object getObj(String key) {
        return values.get(key);
    }

    public interface TransformCallback {
        void onCallback(int code, String msg, FNThirdSdkParams data);
    }
}
