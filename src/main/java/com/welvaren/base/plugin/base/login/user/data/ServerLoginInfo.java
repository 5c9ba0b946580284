/*
 * Plain holder that ServerLoginDb.query fills from the last_login_time column.
 */
package com.welvaren.base.plugin.base.login.user.data;

/**
 * 用户在某个客户端上的最近登录时间
 */
public class ServerLoginInfo {
	public String lastLoginTime;
}
