/*
 * Copies forum authorization fields from a JSON object onto a ForumAuth, and leaves the default in
 * place for any key that is absent.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;
import com.welvaren.plugin.assistant.sdk.util.Logger;

public class ForumAuth {
    /**
     * When a key is absent, clientId and uid keep "not set" and the other strings stay empty.
     */
    public String clientId = "not set";
    public String forumsId = "";
    public String uid = "not set";
    public String accessToken = "";
    public String url = "";
    /**
     * fromJson never changes this field, so it stays true.
     */
    public boolean valid = true;

    public static ForumAuth fromJson (JSONObject jsonObject) {
        ForumAuth ret = null;
        try {
            ret = new ForumAuth();
            if (jsonObject.has("client_id")){
                ret.clientId = jsonObject.getString("client_id");
            }
            if (jsonObject.has("forums_id")){
                ret.forumsId = jsonObject.getString("forums_id");
            }
            if (jsonObject.has("uid")){
                ret.uid = jsonObject.getString("uid");
            }
            if (jsonObject.has("access_token")){
                ret.accessToken = jsonObject.getString("access_token");
            }
            if (jsonObject.has("url")){
                ret.url = jsonObject.getString("url");
                // When a url is present, it is written to the log.
                Logger.log("", "ret.url " + ret.url);
            }

        } catch (JSONException e) {
        	// On a JSON error, the input is logged and reported, and the object filled so far is
        	// still returned.
        	Log.d("", "" + jsonObject);
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return ret;
    }

}
