/*
 * Parses page-opening options for a web menu entry. Every key is optional and a missing one keeps
 * its field default, except that full-screen mode changes the default for the close button.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

public class WebPageConfig {
	
    public String url = "";
    public int openDst = 0;
    public int isFullScreen = 0;//是否开启全屏显示
    public int isShowBtnClose = 1;
    public int isShowBtnBack = 1;
    public int isUsedParams = 1;
    public int birthdayGift = 0;//1- 是生日礼包 0-不是生日礼包
    
    public static WebPageConfig fromJson (JSONObject jsonObject) {
        // Created before the try block, so a non-null object is returned even when a read fails.
        WebPageConfig ret = new WebPageConfig();
        try {
            if (jsonObject.has("url")){
                ret.url = jsonObject.getString("url");
            }
            
            if (jsonObject.has("birthdayGift")){
                ret.birthdayGift = jsonObject.getInt("birthdayGift");
            }
            
            if (jsonObject.has("openDst")){
                ret.openDst = jsonObject.getInt("openDst");
            }
            
            // Must be read before the close-button check below, which depends on it.
            if (jsonObject.has("isFullScreen")){
                ret.isFullScreen = jsonObject.getInt("isFullScreen");
            }
            
            if (jsonObject.has("isShowBtnClose")) {
            	ret.isShowBtnClose = jsonObject.getInt("isShowBtnClose");
            } else if (ret.isFullScreen == 1) {
            	ret.isShowBtnClose = 0;
            }
            
            if (jsonObject.has("isShowBtnBack")) {
            	ret.isShowBtnBack = jsonObject.getInt("isShowBtnBack");
            }
            
            if (jsonObject.has("isUsedParams")) {
            	ret.isUsedParams = jsonObject.getInt("isUsedParams");
            }
            
        } catch (JSONException e) {
            // Reached only when a present value cannot be converted; fields read before it keep
            // their new values.
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return ret;
    }
}
