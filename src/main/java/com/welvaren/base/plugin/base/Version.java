/*
 * Reports three version strings: one fixed base version, plus two read by class and field name
 * through Ut.getStaticStringField and cached. An empty result is not cached, so the lookup repeats
 * on each call until it returns a non-empty value.
 */
package com.welvaren.base.plugin.base;

import com.welvaren.utils.Ut;

public class Version {

	public static String getPlatSdkVersion() {

		if (Ut.isStringEmpty(sSdkVersion)) {
			sSdkVersion = Ut.getStaticStringField(
					"com.welvaren.plugin.base.Version", "SDK_VERSION", "");
		}

		return sSdkVersion;
	}

	public static String getBaseCommonVersion() {
		return BASE_FUNCTION_VERSION;
	}

	public static String getSdkShellVersion() {

		if (Ut.isStringEmpty(sSdkShellVersion)) {
			sSdkShellVersion = Ut.getStaticStringField("com.welvaren.net.Welvaren",
					"VERSION", "");
		}

		return sSdkShellVersion;
	}

	private static String sSdkVersion = "";
	private static String sSdkShellVersion = "";

	private final static String BASE_FUNCTION_VERSION = "1.1.2.1";

}
