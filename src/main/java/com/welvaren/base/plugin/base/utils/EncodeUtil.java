package com.welvaren.base.plugin.base.utils;

import com.welvaren.utils.Ut;

/**
 * Encodes account names and passwords before they are sent: UTF-8, then Base64 (no wrap).
 * The server decodes them the inverse way.
 */
public class EncodeUtil {

	public static String encode(String text) {
		return Ut.encodeBase64ToString(text);
	}
}
