package com.welvaren.base.plugin.base.utils;

import android.content.Context;

import com.welvaren.utils.Ut;

/**
 * 本地保存的配置（JSON 文本），按 key 读取
 */
public class LocalConfigStore {

	private static final String SP_NAME = "welvaren_local_config";

	public LocalConfigStore(Context context) {
	}

	/** "" when nothing is stored under key. */
	public String getConfig(Context context, String key) {
		return Ut.getStringParam(context, SP_NAME, key, "");
	}
}
