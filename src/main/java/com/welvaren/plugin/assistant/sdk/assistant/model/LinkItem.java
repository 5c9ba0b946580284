/*
 * Builds a LinkItem from JSON. Each field is copied only when its key is present, and the integer
 * isAddParams flag becomes a boolean.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

public class LinkItem {
    public String title = "not set";
    public String icon = "";
    public String describe = "not set";
    public String url = "";
    /**
     * Stays true unless the JSON has isAddParams; if it does, only the integer 1 gives true, so 0
     * or 2 give false.
     */
    public boolean isAddParams = true;

    public static LinkItem fromJson (JSONObject jsonObject) {
        LinkItem ret = null;
        try {
            ret = new LinkItem();
            if (jsonObject.has("title")){
                ret.title = jsonObject.getString("title");
            }
            if (jsonObject.has("icon")){
            	ret.icon = jsonObject.getString("icon");
            }
            if (jsonObject.has("describe")){
                ret.describe = jsonObject.getString("describe");
            }
            if (jsonObject.has("url")){
                ret.url = jsonObject.getString("url");
            }
            if (jsonObject.has("isAddParams")){
                ret.isAddParams = (jsonObject.getInt("isAddParams") == 1);
            }
            
        } catch (JSONException e) {
        	// On a conversion error, the input is logged and reported, and the object filled so
        	// far is returned.
        	Log.d("", "" + jsonObject);
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return ret;
    }
}
