/*
 * Opens the older account file, ssjj_user.db, using UserDb's table definition and helper factory.
 * Reads and row deletes are forwarded to UserDb, so rows come back as UserRecord objects.
 */
package com.welvaren.base.plugin.base.login.user.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 旧版本的账号数据库（同样的表结构），只供迁移读取
 */
public class LegacyUserDb {

	private static UserDataDatabaseHelper sHelper;

	public static synchronized void init(Context context) {
		sHelper = UserDb.newHelper(context, "ssjj_user.db", UserDb.CREATE_SQL);
	}

	public static synchronized SQLiteDatabase openDatabase() {
		// Returns null until init has run.
		return sHelper == null ? null : sHelper.getWritableDatabase();
	}

	public static ArrayList<UserRecord> queryAll(SQLiteDatabase db) {
		return UserDb.query(db, null, null);
	}

	public static void deleteById(SQLiteDatabase db, String rowId) {
		UserDb.deleteById(db, rowId);
	}
}
