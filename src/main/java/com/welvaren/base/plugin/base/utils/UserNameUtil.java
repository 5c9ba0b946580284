/*
 * Normalizes user names, with null giving "": " Bob " becomes "bob".
 */
package com.welvaren.base.plugin.base.utils;

/**
 * 用户名的统一格式：去掉首尾空白，转小写
 */
public class UserNameUtil {

	public static String format(String userName) {
		return userName == null ? "" : userName.trim().toLowerCase();
	}
}
