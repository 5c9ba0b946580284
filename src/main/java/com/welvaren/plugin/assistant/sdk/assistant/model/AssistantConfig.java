/*
 * Turns the configuration JSON into an AssistantConfig that holds float-button properties, service
 * keys and menu entries. parse takes raw text and hands the parsed object to fromJson. Both return
 * null on failure, so callers must check the result.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;
import com.welvaren.plugin.assistant.sdk.util.Logger;

public class AssistantConfig {

    public int isShow = 0;
    
    /**
     * Stays 1 unless the JSON has canHide, the only optional key that fromJson reads.
     */
    public int canHide = 1;

    //是否出现生日礼包
    public int birthdayGift = 0;
    
    public FloatProperty floatProperty = null;

    public ServiceKeys metaData = null;
    
    public ArrayList<MenuEntry> menuItems = null;

    public static AssistantConfig parse(String jsonStr) {
    	
    	// Stays null when the text is not valid JSON or when fromJson rejects it.
    	AssistantConfig ret = null;
    	
        try {
        	Logger.log("Config All jsonStr:" + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            ret = AssistantConfig.fromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        
        return ret;
    }
    
    public static AssistantConfig fromJson (JSONObject jsonObject) {

        AssistantConfig ret = null;

        try {

            ret = new AssistantConfig();
            
            // isShow, property, metaData, birthdayGift and config are all required; if any is
            // missing, getInt or getJSONObject throws and the whole result becomes null.
            ret.isShow = jsonObject.getInt("isShow");
            
            // FloatProperty.fromJson writes global button sizes as a side effect, so those sizes
            // stay changed even if a later required key fails.
            ret.floatProperty = FloatProperty.fromJson(jsonObject.getJSONObject("property"));
            ret.metaData = ServiceKeys.fromJson(jsonObject.getJSONObject("metaData"));
            ret.birthdayGift = jsonObject.getInt("birthdayGift");
            
            JSONArray jsonArray = jsonObject.getJSONArray("config");
            ret.menuItems = new ArrayList<MenuEntry>();
            for (int i = 0; i < jsonArray.length(); i++) {
            	// Each array element is read as a string and passed to MenuEntry.parse. Entries
            	// that come back null are dropped, so menuItems can be shorter than the array.
            	MenuEntry item = MenuEntry.parse(jsonArray.getString(i));
            	if(item != null){
            		ret.menuItems.add(item);
            	}
            }
            
            if(jsonObject.has("canHide")) {
            	ret.canHide = jsonObject.getInt("canHide");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return ret;

    }

	public void setBirthdayGift(int birthdayGift) {
		this.birthdayGift = birthdayGift;
	}
}
