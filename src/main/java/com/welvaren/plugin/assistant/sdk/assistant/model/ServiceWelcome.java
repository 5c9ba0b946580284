/*
 * Builds the support-chat greeting and waiting messages from JSON. The built-in texts and a
 * waiting time of 300 stay in place for any key that is absent.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

public class ServiceWelcome {
    public String welcomeText = "【系统提示】您好，欢迎使用示例手游在线客服系统，请描述您的问题，意见或建议。";
    public String welcomeKf = "您好，欢迎使用示例手游客服系统，我们将竭诚为您服务！";
    public String waitingText = "【系统提示】目前暂无客服为您解答，请您详细描述问题，我们会尽快回复。（服务时间09：00-21：00）";
    /**
     * Any JSON waitingTime value replaces this; 5 * 60 gives 300 by default.
     */
    public int waitingTime = 5 * 60;
     
    public static ServiceWelcome fromJson (JSONObject jsonObject) {
    	
        ServiceWelcome ret = null;
        
        try {
        	
            ret = new ServiceWelcome();
            
            if (jsonObject.has("welcomeText")){
                ret.welcomeText = jsonObject.getString("welcomeText");
            }
            // The JSON key is "welcomeKF", with a capital F, while the field is welcomeKf.
            if (jsonObject.has("welcomeKF")){
                ret.welcomeKf = jsonObject.getString("welcomeKF");
            }
            if (jsonObject.has("waitingText")){
                ret.waitingText = jsonObject.getString("waitingText");
            }
            if (jsonObject.has("waitingTime")){
            	ret.waitingTime = jsonObject.getInt("waitingTime");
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
