/*
 * Thin wrappers over private SharedPreferences files that store or read one string per call, both
 * skipping a null context or an empty file or key name.
 */
package com.welvaren.net.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	public static void putPref(Context context, String configName, String name, String value) {
		if (context == null || !StringUtil.isNotEmpty(configName) || !StringUtil.isNotEmpty(name))
			return;

		SharedPreferences.Editor editor = context.getSharedPreferences(configName, Context.MODE_PRIVATE).edit();
		editor.putString(name, value);
		editor.apply();
	}

	public static String getPref(Context context, String configName, String name, String defValue) {
		if (context == null || !StringUtil.isNotEmpty(configName) || !StringUtil.isNotEmpty(name))
			return null;

		String value = context.getSharedPreferences(configName, Context.MODE_PRIVATE).getString(name, null);
		// A stored value wins; defValue is returned only when the key holds nothing.
		return value == null ? defValue : value;
	}
}
