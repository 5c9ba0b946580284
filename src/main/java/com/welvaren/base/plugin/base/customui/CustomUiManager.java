package com.welvaren.base.plugin.base.customui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a custom UI may show (e.g. the logged-in user name), kept by key.
 */
public class CustomUiManager {

	private static final Map<String, String> sData = new HashMap<String, String>();

	public static synchronized void addData(String key, String value) {
		sData.put(key, value);
	}
}
