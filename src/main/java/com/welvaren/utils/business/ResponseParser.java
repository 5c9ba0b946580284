package com.welvaren.utils.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server envelope {"code":0,"msg":"...","result":...}. Code 0 is success and hands on
 * the result; any other code is a failure with msg and the whole envelope; a body that is no
 * envelope is an exception.
 */
public class ResponseParser {

    public interface ParseCallback<T> {
        void onSuccess(T data);

        void onFailed(String msg, JSONObject result);

        void onException(Exception e);
    }

    private static final int AS_IS = 0, AS_STRING = 1, AS_JSON = 2;

    // The result as it comes: a JSONObject, a JSONArray, a String or a number
    public static void parse(String body, ParseCallback callback) {
        dispatch(body, AS_IS, callback);
    }

    public static void parseString(String body, ParseCallback<String> callback) {
        dispatch(body, AS_STRING, callback);
    }

    public static void parseJson(String body, ParseCallback<JSONObject> callback) {
        dispatch(body, AS_JSON, callback);
    }

    // The envelope's code as text, "" when there is none
    public static String getResultCode(JSONObject json) {
        return json == null ? "" : json.optString("code", "");
    }

    public static String getData(JSONObject json) {
        return json == null ? "" : json.optString("result", "");
    }

    @SuppressWarnings("unchecked")
    private static void dispatch(String body, int as, ParseCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject json;
        Object data;
        try {
            if (body == null) {
                throw new JSONException("empty body");
            }
            json = new JSONObject(body);
            if (!json.has("code")) {
                throw new JSONException("no code in " + body);
            }
            if (json.getInt("code") != 0) {
                callback.onFailed(json.optString("msg", ""), json);
                return;
            }
            if (as == AS_STRING) {
                data = json.optString("result", "");
            } else if (as == AS_JSON) {
                data = json.optJSONObject("result");
                if (data == null) {
                    throw new JSONException("result is no object");
                }
            } else {
                data = json.opt("result");
            }
        } catch (Exception e) {
            callback.onException(e);
            return;
        }
        callback.onSuccess(data);
    }
}
