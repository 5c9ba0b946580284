package com.welvaren.base.plugin.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes account names and passwords before they are sent: UTF-8, then Base64 (no wrap).
 * The server decodes them the inverse way.
 */
public class EncodeUtil {

	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
