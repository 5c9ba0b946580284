/*
 * Reads the floating button's start position, hide behaviour and welcome style from JSON, and
 * writes any configured icon and button sizes into static FloatButtonSizes fields. Positions and
 * sizes share one unit scheme. A "px" suffix means raw pixels and "dp" is converted with
 * ScreenScale.dpToPx. A bare number above 1 is pixels, and 1 or below is a fraction of a screen
 * dimension. Those fractions read ScreenScale's screen width and height, so those must be set
 * before fromJson runs.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.assistant.FloatButtonSizes;
import com.welvaren.plugin.assistant.sdk.assistant.ScreenScale;
import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

/**
 * 浮窗配置
 *
 */
public class FloatProperty {
    /**
     * Pixel defaults, which remain if fromJson fails before it reaches the position keys.
     */
    public int defaultX = 100;
    public int defaultY = 200;
    public int defaultIsShowMenu = 0;
    public int hidenType = 1;
    public String hidenAlpha = "0";
    
    public String welcomeStyle = "0";

    /**
     * Parses "Npx", "Ndp", an absolute value above 1 or a fraction of the screen height.
     */
    private static int parseSize(String sizeStr) {
    	
    	try {
	        if (sizeStr.endsWith("px")) {
	        	sizeStr = sizeStr.substring(0, sizeStr.length() - 2);
	        	return Integer.valueOf(sizeStr);
	        } else if (sizeStr.endsWith("dp")) {
	        	sizeStr = sizeStr.substring(0, sizeStr.length() - 2);
	        	int dpSize = Integer.valueOf(sizeStr);
	        	return ScreenScale.dpToPx(dpSize);
	        } else {
	        	// For example, "0.1" on a screen 1920 high gives 192 and "48" gives 48; exactly 1
	        	// counts as a fraction and gives the full height.
	        	float percent = Float.valueOf(sizeStr);
	        	if (percent > 1) {
	        		return (int)percent;
	        	} else {
	        		return (int)(percent * ScreenScale.screenHeight);
	        	}
	        }
    	}catch (NumberFormatException e) {
    		e.printStackTrace();
    		ErrorReporter.report(e);
    		return 0;
    	}
    }
    
    public static FloatProperty fromJson (JSONObject jsonObject) {
        FloatProperty ret = null;
        try {
            ret = new FloatProperty();
            
            // Both strings are lowercased so that "PX" and "DP" suffixes match; both keys are
            // required.
            String defaultXStr = jsonObject.getString("defaultX").toLowerCase();
            String defaultYStr = jsonObject.getString("defaultY").toLowerCase();
            
            // The unit is picked from defaultX alone and defaultY is cut the same way, so both
            // values must carry the same suffix.
            if (defaultXStr.endsWith("px")) {
            	ret.defaultX = Integer.valueOf(defaultXStr.substring(0, defaultXStr.length() - 2));
            	ret.defaultY = Integer.valueOf(defaultYStr.substring(0, defaultYStr.length() - 2));
            } else if (defaultXStr.endsWith("dp")) {
            	ret.defaultX = Integer.valueOf(defaultXStr.substring(0, defaultXStr.length() - 2));
            	ret.defaultY = Integer.valueOf(defaultYStr.substring(0, defaultYStr.length() - 2));
            	ret.defaultX = ScreenScale.dpToPx(ret.defaultX);
            	ret.defaultY = ScreenScale.dpToPx(ret.defaultY);
            } else {
            	// Without a suffix, each axis is decided on its own. For example, x = 0.5 on a
            	// 1080-wide screen gives 540, while x = 300 stays 300.
            	float x = Float.valueOf(defaultXStr);
            	float y = Float.valueOf(defaultYStr);
            	if (x > 1) {
            		ret.defaultX = (int)x;
            	} else {
            		ret.defaultX = (int)(x * ScreenScale.screenWidth);
            	}
            	if (y > 1) {
            		ret.defaultY = (int)y;
            	} else {
            		ret.defaultY = (int)(y * ScreenScale.screenHeight);
            	}
            }
            
            if (jsonObject.has("defaultIsShowMenu")){
                ret.defaultIsShowMenu = jsonObject.getInt("defaultIsShowMenu");
            }
            
            if (jsonObject.has("hidenAlpha")){
                ret.hidenAlpha = jsonObject.getString("hidenAlpha");
            }
            
            if (jsonObject.has("floatIconHeight")){
                int iconHeight = parseSize(jsonObject.getString("floatIconHeight"));
                
                // A value of 10 or less, including the 0 from a parse failure, keeps the current
                // FloatButtonSizes value.
                if (iconHeight > 10) {
	                FloatButtonSizes.floatIconHeight = iconHeight;
                }
                
            }
            if (jsonObject.has("btnMenuHeight")){
                int menuHeight = parseSize(jsonObject.getString("btnMenuHeight"));
                
                if (menuHeight > 10) {
                	FloatButtonSizes.menuButtonHeight = menuHeight;
                }
            }
            if (jsonObject.has("bthShareHeight")){
                int shareHeight = parseSize(jsonObject.getString("bthShareHeight"));
                
                if (shareHeight > 10) {
                	FloatButtonSizes.shareButtonHeight = shareHeight;
                }
                
                // Width is copied from the height even when the new height was rejected, which
                // keeps the share button square.
                FloatButtonSizes.shareButtonWidth = FloatButtonSizes.shareButtonHeight;
            }
            if (jsonObject.has("btnCloseHeight")){
                int closeHeight = parseSize(jsonObject.getString("btnCloseHeight"));
                
                if (closeHeight > 10) {
                	FloatButtonSizes.closeButtonHeight = closeHeight;
                }
                
                // Same as for the share button: the close button is kept square using whichever
                // height is now in force.
                FloatButtonSizes.closeButtonWidth = FloatButtonSizes.closeButtonHeight;
            }
            if (jsonObject.has("hidenType")){
            	ret.hidenType = jsonObject.getInt("hidenType");
            }
            // The JSON key "sayHelloStyle" fills welcomeStyle.
            if (jsonObject.has("sayHelloStyle")) {
            	ret.welcomeStyle = jsonObject.getString("sayHelloStyle");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return ret;
    }
    
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataProperty{");
		builder.append("defaultX=" + defaultX);
		builder.append(", defaultY=" + defaultY);
		builder.append(", defaultIsShowMenu=" + defaultIsShowMenu);
		builder.append(", hidenType=" + hidenType);
		builder.append(", hidenAlpha='" + hidenAlpha + '\'');
		builder.append(", welcomeStyle='" + welcomeStyle + '\'');
		builder.append('}');
		return builder.toString();
	}
}
