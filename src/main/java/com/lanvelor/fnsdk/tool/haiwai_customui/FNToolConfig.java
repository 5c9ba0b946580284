/*
 * Holds this plugin's static settings as public mutable strings: its numeric id, its tag (marked
 * required) and a version string.
 */
package com.lanvelor.fnsdk.tool.haiwai_customui;

/**
 * 示例 工具类SDK 配置类 
 *
 */
public class FNToolConfig {
	/*================== 插件的配置 ==================== */
	public static String fn_pluginId = "354";
	public static String fn_pluginTag = "haiwai_customui";// 插件必填配置
	public static String VERSION = "1.0.0-20250827";
	/*===================== END ===================== */
}
