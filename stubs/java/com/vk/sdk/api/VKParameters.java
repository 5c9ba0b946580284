// Stand-in for the legacy VK SDK: request parameters as name/value pairs.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {
    public static VKParameters from(Object... pairs) {
        VKParameters p = new VKParameters();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            p.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return p;
    }
}
