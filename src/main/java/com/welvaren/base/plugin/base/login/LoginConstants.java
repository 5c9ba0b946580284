package com.welvaren.base.plugin.base.login;

/**
 * 登录常量
 */
public class LoginConstants {
	/** A raw response body that means the token is no longer valid. */
	public static final String INVALID_TOKEN = "invalid_token";
}
