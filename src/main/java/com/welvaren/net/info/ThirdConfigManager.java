/*
 * Reads the "event_config" asset as a JSON array of typed entries into a static map keyed by type,
 * and returns the "adjust" entry through getAdjustInfo; parseConfig must run before any lookup.
 */
package com.welvaren.net.info;

import android.content.Context;
import android.util.Log;

import com.welvaren.net.util.StringUtil;
import com.welvaren.net.util.asset.AssetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdConfigManager {

    private static Map<String, BaseInfo> configs;

    public static void parseConfig(Context context) {
        String config = AssetUtil.readAssetString(context, "event_config");
        // The map is replaced before reading, so a missing asset or bad JSON leaves it empty
        // rather than holding older entries; entries stored before a mid-array exception stay, and
        // a repeated type overwrites the earlier one.
        configs = new HashMap<>();
        if (config != null) {
            try {
                JSONArray configsArray = new JSONArray(config);
                for (int i = 0; i < configsArray.length(); i++) {
                    JSONObject temp = configsArray.getJSONObject(i);
                    String type = temp.optString("type");
                    // Only type "adjust" is known. An entry of any other type is skipped.
                    BaseInfo info = createConfig(type);
                    if (info == null) {
                        continue;
                    }
                    info.parse(temp);
                    configs.put(type, info);
                }
            } catch (Exception e) {
                Log.e("43_Sdk", "读取不到assert文件");
                e.printStackTrace();
            }
        }
    }

    private static BaseInfo createConfig(String type) {
        if (StringUtil.isNotEmpty(type)) {
            switch (type) {
                case "adjust":
                    return new AdjustInfo();
            }
        }
        return null;
    }

    public static AdjustInfo getAdjustInfo() {
        // Null before parseConfig has run or when no "adjust" entry was parsed; the cast holds
        // because createConfig builds only AdjustInfo for that key.
        return configs != null ? ((AdjustInfo) configs.get("adjust")) : null;
    }
}
