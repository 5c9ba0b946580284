package com.welvaren.plugin.assistant.sdk.assistant.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

/**
 * One entry of the config's "config" list: {"type":3004,"data":{page settings}}.
 */
public class MenuEntry {

    public int type;
    /** A WebPageConfig when the entry opens a page, else null. */
    public Object data;

    /**
     * Returns null for text that is not an entry.
     */
    public static MenuEntry parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MenuEntry ret = new MenuEntry();
            ret.type = jsonObject.getInt("type");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                ret.data = WebPageConfig.fromJson(data);
            }
            return ret;
        } catch (JSONException e) {
            ErrorReporter.report(e);
            return null;
        }
    }
}
