package com.welvaren.base.plugin.base.utils;

import android.content.Context;

import com.welvaren.net.util.asset.AssetUtil;
import com.welvaren.utils.Ut;

import org.json.JSONObject;

/**
 * 本地保存的配置（JSON 文本），按 key 读取：the app's asset welvaren_local_config.json, a JSON
 * object of key -> config.
 */
public class LocalConfigStore {

	private static final String ASSET = "welvaren_local_config.json";

	private final JSONObject mConfig;

	public LocalConfigStore(Context context) {
		mConfig = Ut.newJsonObject(AssetUtil.readAssetString(context, ASSET));
	}

	/** "" when nothing is stored under key. */
	public String getConfig(Context context, String key) {
		Object config = mConfig == null ? null : mConfig.opt(key);
		return config == null ? "" : config.toString();
	}
}
