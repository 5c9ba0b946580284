/*
 * Keeps one server_login table of suid, client id and last login time in its own database file.
 * getDatabase returns null until init has run. query reads one login time for a user and client
 * pair and wraps it in a ServerLoginInfo.
 */
package com.welvaren.base.plugin.base.login.user.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 用户在各客户端的最近登录时间
 */
public class ServerLoginDb {

	private static UserDataDatabaseHelper sHelper;

	public static synchronized void init(Context context) {
		sHelper = UserDb.newHelper(context, "welvaren_server_login.db",
				"CREATE TABLE IF NOT EXISTS server_login (suid TEXT, client_id TEXT, last_login_time TEXT)");
	}

	public static synchronized SQLiteDatabase getDatabase() {
		return sHelper == null ? null : sHelper.getWritableDatabase();
	}

	/** Null when there is no record (or no database). */
	public static ServerLoginInfo query(SQLiteDatabase db, String suid, String clientId) {
		if (db == null) {
			return null;
		}
		Cursor c = null;
		try {
			// Both keys go through "" +, so a null key becomes the text "null". Any exception is
			// caught and ends in the null return below.
			c = db.query("server_login", new String[]{"last_login_time"}, "suid = ? AND client_id = ?",
					new String[]{"" + suid, "" + clientId}, null, null, null);
			if (c.moveToFirst()) {
				ServerLoginInfo info = new ServerLoginInfo();
				info.lastLoginTime = c.getString(0);
				return info;
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
}
