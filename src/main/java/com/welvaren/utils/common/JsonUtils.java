/*
 * Static helpers that read and write org.json values without throwing. They return a default
 * value, or null, for a missing key, a wrong type, a bad index or text that won't parse. The opt
 * readers check presence through hasValue with the name as given, then read the value with the
 * trimmed name. The put helpers swallow JSONException, so a rejected write is silently dropped.
 */
package com.welvaren.utils.common;

import com.welvaren.utils.Ut;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json辅助类，紧紧为了方便取值而生，对于复杂的对象，请直使用 JSONObject 自带方法
 *
 */
public class JsonUtils {

    /**
     * A null json or name returns defValue before any lookup.
     */
    public static String optString(JSONObject json, String name, String defValue) {
        if (json == null || name == null) {
            return defValue;
        }
        if (hasValue(json, name)) {
            String ret = json.optString(name.trim(), defValue);
            // A present but empty value also yields the default, e.g. {"a":""} returns defValue.
            if (!Ut.isStringEmpty(ret)) {
                return ret;
            }
        }
        return defValue;
    }
    
    public static void putString(JSONObject json, String name, String value) {
        try {
        	json.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static int optInt(JSONObject json, String name, int defValue) {
        // A missing key or a value org.json cannot convert to a number gives defValue.
        if (hasValue(json, name)) {
            return json.optInt(name.trim(), defValue);
        }
        return defValue;
    }
    
    /**
     * Follows JSONObject.optDouble, which gives defValue for a value that is not a number and
     * cannot be parsed as one.
     */
    public static double optDouble(JSONObject json, String name, double defValue) {
        if (hasValue(json, name)) {
            return json.optDouble(name.trim(), defValue);
        }
        return defValue;
    }
    
    public static long optLong(JSONObject json, String name, long defValue) {
        if (hasValue(json, name)) {
            return json.optLong(name.trim(), defValue);
        }
        return defValue;
    }
     
    /**
     * Follows JSONObject.optBoolean, which accepts true, false or their string forms in any case;
     * other values give defValue.
     */
    public static boolean optBoolean(JSONObject json, String name, boolean defValue) {
        if (hasValue(json, name)) {
            return json.optBoolean(name.trim(), defValue);
        }
        return defValue;
    }
    
    /**
     * Each call makes a new empty array as the default, so callers always get a non-null array of
     * their own.
     */
    public static JSONArray optJSONArray(JSONObject json, String name) {
        return optJSONArray(json, name, new JSONArray());
    }
    
    /**
     * The key must exist and hold an array; any other value, such as a string, returns defValue.
     */
    public static JSONArray optJSONArray(JSONObject json, String name, JSONArray defValue) {
        if (hasValue(json, name) && json.optJSONArray(name.trim()) != null) {
        	return json.optJSONArray(name.trim());
        }
        return defValue;
    }
    
    /**
     * Returns false for a null json or a name that StringUtils.isEmpty treats as empty.
     */
    private static boolean hasValue(JSONObject json, String name) {
        if (json == null || StringUtils.isEmpty(name)) {
            return false;
        }
        return json.has(name);
    }
    
    /**
     * An index past the end, or an element that is not an object, makes getJSONObject throw, so
     * null is returned.
     */
    public static JSONObject getJSONObjectAt(JSONArray arr, int idx) {
        if (arr == null || idx < 0) {
            return null;
        }
        JSONObject ret = null;
        try {
            ret = arr.getJSONObject(idx);
        } catch (JSONException e) {

        }
        return ret;
    }
    
    /**
     * An index that JSONArray.getString rejects yields null, the same as a null array or a
     * negative index.
     */
    public static String getStringAt(JSONArray arr, int idx) {
        if (arr == null || idx < 0) {
            return null;
        }
        String ret = null;
        try {
            ret = arr.getString(idx);
        } catch (JSONException e) {
        	
        }
        return ret;
    }
    
    /**
     * An index past the end pads the array with nulls up to that position before storing the
     * value.
     */
    public static void putStringAt(JSONArray arr, int idx, String value) {
        if (arr == null || idx < 0) {
            return;
        }
        try {
        	arr.put(idx, value);
        } catch (JSONException e) {
        	
        }
    }
    
    /**
     * 解析JSONObject
     */
    public static JSONObject parseJSONObject(String jsonText) {
        // Null or malformed text throws inside the constructor and is caught, so callers must
        // check for null.
        JSONObject ret = null;
        try {
            ret = new JSONObject(jsonText);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * 解析JSONArray
     */
    public static JSONArray parseJSONArray(String jsonText) {
        JSONArray ret = null;
        try {
            ret = new JSONArray(jsonText);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Returns null when the key is missing or its value is not a JSON object.
     */
    public static JSONObject getJSONObject(JSONObject json, String jsonKey) {
    	if(json != null && !Ut.isStringEmpty(jsonKey) && json.has(jsonKey)) {
    		try {
				return json.getJSONObject(jsonKey);
			} catch (JSONException e) {
			}
    	}
    	return null;
    }
    
    public static Object getObject(JSONObject json, String jsonKey, Object defValue) {
    	// A missing key, or a failing get, returns defValue.
    	if(json != null && !Ut.isStringEmpty(jsonKey) && json.has(jsonKey)) {
    		try {
				return json.get(jsonKey);
			} catch (JSONException e) {
				return defValue;
			}
    	}
    	return defValue;
    }
    
	/**
	 * Catches Throwable rather than Exception, so errors thrown while parsing also end as null.
	 */
	public static JSONArray parseJSONArraySafe(String json) {
		JSONArray ret = null;
		try {
			ret = new JSONArray(json);
		} catch (Throwable t) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * A null array, or a failing toString, gives "" instead of null.
	 */
	public static String arrayToString(JSONArray array) {
		String ret = "";
		if (array != null) {
			try {
				ret = array.toString();
			} catch (Throwable t) {
				ret = "";
			}
		}
		return ret;
	}
}
