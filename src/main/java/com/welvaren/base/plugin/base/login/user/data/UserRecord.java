/*
 * One row of the users table as UserDb reads and writes it, with the row's _id kept in rowId.
 */
package com.welvaren.base.plugin.base.login.user.data;

/**
 * 本地数据库中的一条账号记录（字段已加密）
 */
public class UserRecord {
	public long rowId;
	public String suid;
	public String username;
	public String accessToken;
	public String autoStr;
	public String isTmpAccount;
	public String timestamp;
	public String appName;
	public String packageName;
	public String sign;

	public UserRecord() {
	}

	/**
	 * Copies all ten fields one by one; the source record must not be null.
	 */
	public UserRecord(UserRecord r) {
		rowId = r.rowId;
		suid = r.suid;
		username = r.username;
		accessToken = r.accessToken;
		autoStr = r.autoStr;
		isTmpAccount = r.isTmpAccount;
		timestamp = r.timestamp;
		appName = r.appName;
		packageName = r.packageName;
		sign = r.sign;
	}

	public boolean isTempAccount() {
		// Same rule as UserInfo.isTempAccount.
		return "1".equals(isTmpAccount) || "true".equalsIgnoreCase(isTmpAccount);
	}
}
