/*
 * Stores saved accounts in a users table inside files/welvaren/welvaren_user.db and maps the rows
 * to UserRecord objects. init builds the shared helper, and openDatabase hands out the database,
 * or null before init. Every read or write method takes that database as an argument and returns
 * quietly when it is null. All reads go through query, and saveRecord uses username as the key for
 * an update-or-insert. LegacyUserDb reuses newHelper, CREATE_SQL and query for its older file.
 */
package com.welvaren.base.plugin.base.login.user.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvaren.utils.Ut;

import java.util.ArrayList;

/**
 * 本地账号数据库（当前版本）。Callers close the database after each use.
 */
public class UserDb {

	static final String TABLE = "users";
	/**
	 * Every column except _id is TEXT, so flags and timestamps are stored as strings.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, suid TEXT, username TEXT, access_token TEXT, auto_str TEXT,"
			+ " is_tmp TEXT, timestamp TEXT, app_name TEXT, package_name TEXT, sign TEXT)";

	private static UserDataDatabaseHelper sHelper;

	public static synchronized void init(Context context) {
		sHelper = newHelper(context, "welvaren_user.db", CREATE_SQL);
	}

	/** A database in files/welvaren whose tables createSql makes. */
	static UserDataDatabaseHelper newHelper(Context context, String name, final String createSql) {
		String dir = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/welvaren";
		// Creates the directory before the helper is given this path; mkdirs simply returns false
		// if the directory already exists.
		new java.io.File(dir).mkdirs();
		// Fixed at version 1 with an empty onUpgrade; the tables come from createSql in onCreate.
		return new UserDataDatabaseHelper(context, dir, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(createSql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized SQLiteDatabase openDatabase() {
		return sHelper == null ? null : sHelper.getWritableDatabase();
	}

	/** Null when the query fails. */
	public static ArrayList<UserRecord> queryAll(SQLiteDatabase db) {
		return query(db, null, null);
	}

	public static UserRecord queryByUsername(SQLiteDatabase db, String username) {
		ArrayList<UserRecord> list = query(db, "username = ?", new String[]{"" + username});
		// Rows come back oldest first, so if a name appears twice the row with the lowest _id is
		// returned. No match or a failed query gives null.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** Updates the row with the same username, else inserts one. A null record does nothing. */
	public static void saveRecord(SQLiteDatabase db, UserRecord r) {
		if (db == null || r == null) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("suid", r.suid);
		v.put("username", r.username);
		v.put("access_token", r.accessToken);
		v.put("auto_str", r.autoStr);
		v.put("is_tmp", r.isTmpAccount);
		v.put("timestamp", r.timestamp);
		v.put("app_name", r.appName);
		v.put("package_name", r.packageName);
		v.put("sign", r.sign);
		// update returns the number of rows changed, and zero means no row has this name yet. For
		// example, the first save of "tom" inserts a row and a later save rewrites it. A null
		// username is matched as the text "null".
		if (db.update(TABLE, v, "username = ?", new String[]{"" + r.username}) == 0) {
			db.insert(TABLE, null, v);
		}
	}

	public static void deleteById(SQLiteDatabase db, String rowId) {
		if (db != null) {
			db.delete(TABLE, "_id = ?", new String[]{rowId});
		}
	}

	public static void deleteByUsername(SQLiteDatabase db, String username) {
		if (db != null) {
			db.delete(TABLE, "username = ?", new String[]{"" + username});
		}
	}

	static ArrayList<UserRecord> query(SQLiteDatabase db, String where, String[] args) {
		if (db == null) {
			return null;
		}
		Cursor c = null;
		try {
			// A null where clause reads the whole table, and ordering by _id returns rows in
			// insertion order.
			c = db.query(TABLE, null, where, args, null, null, "_id ASC");
			ArrayList<UserRecord> list = new ArrayList<UserRecord>();
			while (c.moveToNext()) {
				UserRecord r = new UserRecord();
				// getColumnIndexOrThrow throws if a column is missing; the catch then turns the
				// whole read into null. An empty table gives an empty list, not null.
				r.rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
				r.suid = c.getString(c.getColumnIndexOrThrow("suid"));
				r.username = c.getString(c.getColumnIndexOrThrow("username"));
				r.accessToken = c.getString(c.getColumnIndexOrThrow("access_token"));
				r.autoStr = c.getString(c.getColumnIndexOrThrow("auto_str"));
				r.isTmpAccount = c.getString(c.getColumnIndexOrThrow("is_tmp"));
				r.timestamp = c.getString(c.getColumnIndexOrThrow("timestamp"));
				r.appName = c.getString(c.getColumnIndexOrThrow("app_name"));
				r.packageName = c.getString(c.getColumnIndexOrThrow("package_name"));
				r.sign = c.getString(c.getColumnIndexOrThrow("sign"));
				list.add(r);
			}
			return list;
		} catch (Exception e) {
			Ut.logBaseException(e);
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
