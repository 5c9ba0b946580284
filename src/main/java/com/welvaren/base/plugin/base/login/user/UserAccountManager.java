/*
 * Keeps the device's saved login accounts in an encrypted SQLite table, with a few flags and
 * cached values kept in SharedPreferences. Saving builds a UserRecord, encrypts each identifying
 * field with a slice of a device-derived key, and signs it. Loading decrypts each row, deletes
 * rows that fail the signature or decrypt to an empty username or suid, and merges extra accounts
 * parsed from a "&&"/"-" joined preference string. migrateLegacyAccounts copies accounts from the
 * legacy database once, while the current table is empty. The public list methods then filter the
 * merged records by account type and configuration.
 */
package com.welvaren.base.plugin.base.login.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.user.data.LegacyUserDb;
import com.welvaren.base.plugin.base.login.user.data.UserRecord;
import com.welvaren.base.plugin.base.login.user.data.UserDb;
import com.welvaren.utils.Ut;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 本地用户账号的读取、保存及旧版本数据兼容
 */
public final class UserAccountManager {
	/** 临时账号标识 */
	public static String tempAccountType = "temp";
	/** 正常账号标识 */
	public static String normalAccountType = "normal";
	/** 是否已经临时注册标识 */
	public static String tempRegisterKey = "sp_key_ssjj_has_temp_register";

	/** 是否已经复制账号标识 */
	protected static String copyAccountKey = "copy_account";
	/** 用户信息 */
	private static String userInfosPrefName = "user_infos";
	/** 存储多账号信息 */
	private static String welvarenInfosPrefName = "welvaren_infos";

	private Context context = null;
	private AppInfo appInfo = null;
	/**
	 * Computed lazily by getSecretKey and reused for the life of this instance.
	 */
	private String secretKeyCache = null;

	public UserAccountManager(Context context) {
		// Only the application context is kept, so the instance does not hold on to the passed
		// component.
		this.context = context.getApplicationContext();
		this.appInfo = AppInfo.getInstance();
	}

	/**
	 * Returns accounts that are neither temporary nor third-party. A failed or null load gives an
	 * empty list, never null.
	 */
	public ArrayList<UserInfo> getNormalUsers() {
		// 读取本地保存的用户记录
		ArrayList<UserRecord> result = new ArrayList<UserRecord>();
		try {
			result = loadAllRecords();
		} catch (Exception e) {
		}
		ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
		if (result != null) {
			// Walks from last to first, so the result reverses the load order: decrypted DB rows
			// first, then preference-string extras.
			for (int i = result.size() - 1; i >= 0; i--) {
				UserRecord localUserRecord = result.get(i);
				UserInfo userInfo = new UserInfo();
				userInfo.suid = localUserRecord.suid;
				userInfo.username = localUserRecord.username;
				userInfo.autoStr = localUserRecord.autoStr;
				userInfo.access_token = localUserRecord.accessToken;
				userInfo.is_tmp_account = localUserRecord.isTmpAccount;
				userInfo.timestamp = localUserRecord.timestamp;
				// 非临时账号且非第三方登录账号
				if (!userInfo.isTempAccount() && !userInfo.isThirdAccount())
					userInfos.add(userInfo);
			}
		}
		// 返回用户信息
		return userInfos;
	}

	/**
	 * Same conversion as getNormalUsers, but filtered by isSelectable, so third-party accounts are
	 * kept. Temporary ones are kept only when sUnifyWelbackView is set.
	 */
	public ArrayList<UserInfo> getValidUsers() {
		// 读取本地保存的用户记录
		ArrayList<UserRecord> result = new ArrayList<UserRecord>();
		try {
			result = loadAllRecords();
		} catch (Exception e) {
		}
		ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
		if (result != null) {
			for (int i = result.size() - 1; i >= 0; i--) {
				UserRecord localUserRecord = result.get(i);
				UserInfo userInfo = new UserInfo();
				userInfo.suid = localUserRecord.suid;
				userInfo.username = localUserRecord.username;
				userInfo.autoStr = localUserRecord.autoStr;
				userInfo.access_token = localUserRecord.accessToken;
				userInfo.is_tmp_account = localUserRecord.isTmpAccount;
				userInfo.timestamp = localUserRecord.timestamp;
				if (isSelectable(userInfo))
					userInfos.add(userInfo);
			}
		}
		// 返回用户信息
		return userInfos;
	}

	/**
	 * 判断是否已临时注册
	 * @param context
	 * @return true:是 false:否
	 */
	public boolean hasTempRegister(Context context) {
		// Reads through the passed context, not the stored one, from the same "user_infos"
		// preferences that putUserInfo writes.
		if (context == null) {
			return false;
		}
		return Ut.getBooleanParam(context, userInfosPrefName, tempRegisterKey,
				false);
	}

	/**
	 * 设置是否临时注册
	 * @param context
	 * @param value true:是 false:否
	 */
	public void setTempRegister(Context context, boolean value) {
		if (context == null) {
			return;
		}
		Ut.setBooleanParam(context, userInfosPrefName, tempRegisterKey, value);
	}

	/***
	 * 兼容旧版本
	 * 
	 * db中没有记录，并且这个包名没有复制过
	 */
	public void migrateLegacyAccounts() {
		// Opens the current table only to count its rows, closing it before the legacy load opens
		// its own database.
		try {
			SQLiteDatabase database = UserDb.openDatabase();
			ArrayList<UserRecord> resultList = UserDb.queryAll(database);
			if (database != null) {
				database.close();
			}
			if (resultList != null && resultList.size() == 0) {// 本地没有用户则复制旧版本用户信息
				// The flag is set only after at least one record is copied. An empty legacy result
				// leaves it unset, so the check runs again on the next call.
				if (isCopyAccountMarked(context)) {
					return;
				}
				// May rewrite the more-accounts preference to "update" as a side effect. That
				// value has no "-", so parseRecords then yields nothing from it.
				ArrayList<UserRecord> records = loadLegacyRecords();
				if (records != null) {
					for (int i = 0; i < records.size(); i++) {
						UserInfo userInfo = new UserInfo();
						UserRecord localUserRecord = records.get(i);
						userInfo.suid = localUserRecord.suid;
						userInfo.username = localUserRecord.username;
						userInfo.autoStr = localUserRecord.autoStr;
						userInfo.access_token = localUserRecord.accessToken;
						userInfo.is_tmp_account = localUserRecord.isTmpAccount;
						// No timestamp is carried over; persistBundle stamps the current time on
						// each copied record.
						saveUser(userInfo);
						markCopyAccount(context);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeUser(UserInfo userInfo) {
		if (userInfo == null)
			return;
		// Deletes the whole row, unlike removeUserByName, which keeps the row and only clears its
		// auto-login string.
		deleteUser(context, userInfo.username);
	}

	/**
	 * 根据用户名清空对应记录的自动登录信息
	 * 
	 * @param userName
	 */
	public void removeUserByName(String userName) {
		if (userName == null || userName.trim().length() == 0)
			return;
		clearAutoLogin(context, userName);
	}

	// 清空自动登录
	private void clearAutoLogin(Context context, String userName) {
		if (Ut.isStringEmpty(userName)) {
			return;
		}
		// 对用户名加密
		UserRecord user = new UserRecord();
		user.username = userName;
		// Only the username is set, so this encrypts it exactly as insertRecord does, letting the
		// query match the stored encrypted column.
		user = encryptRecordWith(this.context, user);
		userName = user.username;
		try{
			SQLiteDatabase db = UserDb.openDatabase();
			UserRecord r = UserDb.queryByUsername(db,userName);
			if(r != null) {
				// The row stays encrypted and keeps its old sign. With autoStr now empty,
				// decryptRecord skips the signature check when it next loads this row.
				r.autoStr = "";
			}
			UserDb.saveRecord(db, r);
			db.close();
		}catch(Exception e) {
				
		}
	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param userInfo
	 */
	public void saveUser(UserInfo userInfo) {
		if (userInfo == null)
			return;
		Bundle bundle = new Bundle();
		// mail_status goes into the bundle, but persistBundle does not read it into the record.
		bundle.putString("suid", userInfo.suid);
		bundle.putString("username", userInfo.username);
		bundle.putString("access_token", userInfo.access_token);
		bundle.putString("autoStr", userInfo.autoStr);
		bundle.putString("is_tmp_account", userInfo.is_tmp_account);
		bundle.putString("mail_status", userInfo.mail_status);
		try {
			persistBundle(context, bundle);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * put user info
	 * 
	 * @param info
	 *            user info
	 * @param key
	 *            cache key
	 */
	public void putUserInfo(UserInfo info, String key) {
		if (info == null) {
			// An empty value is what getUserInfo treats as "no user", so passing null clears the
			// cached entry for that key.
			writeUserInfoJson(context, key, "");
			return;
		}
		// Stored as Base64 of the JSON text; getUserInfo reverses this with
		// Ut.decodeBase64ToString before parsing.
		String json = Ut.encodeBase64ToString(info.toJson().toString());
		writeUserInfoJson(context, key, json);
	}

	/**
	 * get user info by cache key
	 * 
	 * @param key
	 *            cache key
	 */
	public UserInfo getUserInfo(String key) {
		String json = readUserInfoJson(context, key);
		if (Ut.isStringEmpty(json)) {
			return null;
		} else {
			json = Ut.decodeBase64ToString(json);
		}

		UserInfo userInfo = null;
		try {
			userInfo = UserInfo.parse(new JSONObject(json));
			// A cached entry without a username or access token counts as absent, just like
			// malformed JSON.
			if (Ut.isStringEmpty(userInfo.username) || Ut.isStringEmpty(userInfo.access_token)) {
				userInfo = null;
			}
		} catch (JSONException e) {
		}
		return userInfo;
	}

	/**
	 * Case-sensitive exact match on username; the first match in list order wins.
	 */
	public static UserInfo findUserByName(ArrayList<UserInfo> userList,
			String name) {
		if (userList == null || Ut.isStringEmpty(name)) {
			return null;
		}

		for (UserInfo userInfo : userList) {
			if (name.equals(userInfo.username)) {
				return userInfo;
			}
		}

		return null;
	}

	/**
	 * 根据用户名删除记录
	 * 
	 * @param context
	 * @param userName
	 */
	private void deleteUser(Context context, String userName) {
		// 删除新版本用户
		deleteRecordByName(context, userName);
	}

	// 读取旧版本数据库中的用户记录
	private ArrayList<UserRecord> loadLegacyRecords() {
		return loadLegacyRecordsExcept(null);
	}

	// withoutRecord : 排除相同账号后，将此record 加入到 result中
	private ArrayList<UserRecord> loadLegacyRecordsExcept(
			UserRecord withoutRecord) {
		try {
			SQLiteDatabase db = LegacyUserDb.openDatabase();
			ArrayList<UserRecord> result = new ArrayList<UserRecord>();

			ArrayList<UserRecord> records = LegacyUserDb.queryAll(db);

			// 解密
			UserRecord record = null;
			for (UserRecord r : records) {

				record = r;
				if (record == null) {
					continue;
				}
				record = decryptRecord(context, record);
				if (record == null) {
					// A row that fails the sign check or decrypts to an empty username or suid is
					// deleted from the legacy table when it has a positive rowId.
					long rowId = r.rowId;
					if (rowId > 0)
						LegacyUserDb.deleteById(db, "" + rowId);
					continue;
				}

				// 排除掉相同账号
				if (withoutRecord != null
						&& ("" + record.suid)
								.equalsIgnoreCase(withoutRecord.suid)) {
					continue;
				}

				result.add(record);
			}

			// Extras are used as parsed and not passed through decryptRecord.
			ArrayList<UserRecord> newResult = parseRecords(getMoreAccounts(context));
			// 此处需要去重
			boolean againstRepeat = true;
			for (UserRecord rec : newResult) {
				if (rec == null || !isSelectable(rec)) {
					continue;
				}
				if (withoutRecord != null
						&& ("" + rec.suid).equalsIgnoreCase(withoutRecord.suid)) {
					continue;
				}
				againstRepeat = true;
				for (UserRecord existing : result) {
					if (existing == null) {
						continue;
					}
					if (existing.suid != null
							&& existing.suid.equalsIgnoreCase(rec.suid)) {
						againstRepeat = false;
						break;
					}

				}
				if (againstRepeat)
					result.add(rec);
			}

			if (withoutRecord != null) {
				result.add(withoutRecord);
			}

			if (db != null) {
				db.close();
			}

			// Fires only when the legacy table had at least one row, counted before any invalid
			// rows were deleted.
			if (records.size() > 0) {
				setMoreAccounts(context, "update");
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	// 加载新版本数据库中的record
	private ArrayList<UserRecord> loadAllRecords() {
		return loadRecordsExcept(null);
	}

	// 去除不想要的record,然后加载
	private ArrayList<UserRecord> loadRecordsExcept(UserRecord withoutRecord) {
		try {
			SQLiteDatabase db = UserDb.openDatabase();
			ArrayList<UserRecord> result = new ArrayList<UserRecord>();

			ArrayList<UserRecord> records = UserDb.queryAll(db);

			// 解密
			UserRecord record = null;
			for (UserRecord r : records) {

				record = r;
				if (record == null) {
					continue;
				}
				record = decryptRecord(context, record);
				if (record == null) {
					long rowId = r.rowId;
					if (rowId > 0)
						UserDb.deleteById(db, "" + rowId);
					continue;
				}

				if (withoutRecord == null) {
					result.add(record);
				} else if (!("" + record.suid).equalsIgnoreCase(withoutRecord.suid)
						&& !("" + record.username)
								.equalsIgnoreCase(withoutRecord.username)) {// 去除不想要的record
					result.add(record);
				}
			}

			ArrayList<UserRecord> legacyRecords = parseRecords(getMoreAccounts(context));
			boolean againstRepeat = true;
			for (UserRecord legacyRecord : legacyRecords) {
				if (legacyRecord == null || !isSelectable(legacyRecord)) {
					continue;
				}
				if (withoutRecord != null
						&& ("" + legacyRecord.suid).equalsIgnoreCase(withoutRecord.suid)) {
					continue;
				}
				againstRepeat = true;
				for (UserRecord existing : result) {
					if (existing == null) {
						continue;
					}
					// Extras are dropped when they share a suid or a username with any record
					// already collected.
					if ((existing.suid != null && existing.suid.equalsIgnoreCase(legacyRecord.suid))
							|| (existing.username != null && ("" + existing.username)
									.equalsIgnoreCase(legacyRecord.username))) {
						againstRepeat = false;
						break;
					}

				}
				if (againstRepeat)
					result.add(legacyRecord);
			}

			if (withoutRecord != null) {// 添加
				result.add(withoutRecord);
			}

			if (db != null) {
				db.close();
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	private UserRecord encryptRecord(UserRecord rec) {
		return encryptRecordWith(context, rec);
	}

	// 删除新版本
	private void deleteRecordByName(Context context, String userName) {
		if (Ut.isStringEmpty(userName)) {
			return;
		}
		SQLiteDatabase db = UserDb.openDatabase();
		if (db == null) {
			return;
		}
		UserRecord user = new UserRecord();
		user.username = userName;
		user = encryptRecordWith(this.context, user);
		UserDb.deleteByUsername(db, user.username);
		db.close();

	}

	private void persistBundle(Context context, Bundle b) {
		UserRecord rec = new UserRecord();
		rec.suid = b.getString("suid");
		rec.username = b.getString("username");
		rec.accessToken = b.getString("access_token");
		rec.autoStr = b.getString("autoStr");
		// Wall-clock milliseconds as a decimal string, overwriting any earlier timestamp when a
		// user is saved again.
		rec.timestamp = String.valueOf(System.currentTimeMillis());
		rec.isTmpAccount = b.getString("is_tmp_account");
		rec.appName = appInfo.getAppName();
		rec.packageName = context.getPackageName();
		insertRecord(context, rec);
	}

	private void insertRecord(Context context, UserRecord rec) {
		try {
			SQLiteDatabase db = UserDb.openDatabase();
			UserDb.saveRecord(db, encryptRecord(rec));
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
		}

	}

	// 解析老版本中拼接的用户字符串，获取老用户名等信息
	private ArrayList<UserRecord> parseRecords(String records) {
		// Expects entries joined by "&&", each
		// "suid-username-accessToken-autoStr-isTmpAccount-timestamp". An entry with fewer than six
		// fields is skipped and extra fields are ignored. For example, "a-b-c-d-e-f&&g-h" gives
		// one record with suid "a".
		ArrayList<UserRecord> result = new ArrayList<UserRecord>();
		if (Ut.isStringEmpty(records) || records.indexOf("-") < 0) {
			return result;
		}

		String[] moreRecords = records.split("&&");
		if (moreRecords == null || moreRecords.length == 0) {
			return result;
		}
		String[] temp = null;
		int tempLen = 0;

		for (String record : moreRecords) {
			temp = record.split("-");
			tempLen = temp.length;

			UserRecord r = new UserRecord();

			if (0 < tempLen)
				r.suid = temp[0];
			else
				continue;

			if (1 < tempLen)
				r.username = temp[1];
			else
				continue;

			if (2 < tempLen)
				r.accessToken = temp[2];
			else
				continue;

			if (3 < tempLen)
				r.autoStr = temp[3];
			else
				continue;

			if (4 < tempLen)
				r.isTmpAccount = (temp[4]);
			else
				continue;

			if (5 < tempLen)
				r.timestamp = temp[5];
			else
				continue;

			result.add(r);
		}
		return result;
	}

	// 生成记录签名
	private String computeRecordSign(Context context, UserRecord rec) {
		// Signs the record's current autoStr and suid, which are the encrypted values both when
		// saving and when loading, so the two calls compare like with like.
		String did = null;// 用户设备的唯一id
		String signString = null;// 需要签名的字符串
		String secretKey = null;// 局部变量 加密字符串
		// 用自动登录串和用户ID生成签名
		if(rec == null)
			return "null";
		AppInfo appInfo = AppInfo.getInstance();
		did = appInfo.getAndSaveDid(context);
		signString = rec.autoStr + " " + rec.suid;
		secretKey = getSecretKey();
		// Hashes the device id, "*", autoStr, a space and suid; Ut.md5 is wrapped with "" + so a
		// null hash becomes "null".
		String tmp =""+ Ut.md5(did +"*"+ signString);
		// Encrypts with the second half of the secret key, then prefixes "0". The next line keeps
		// only the second half of that string, so a 40-character value keeps its last 20
		// characters.
		tmp = "0"+Ut.encryptAES(tmp, secretKey.substring(secretKey.length()/2));
		tmp = tmp.substring(tmp.length()/2);

		return tmp;
	}

	// 加密
	private UserRecord encryptRecordWith(Context context, UserRecord rec) {
		if (rec == null) {
			return null;
		}
		UserRecord encRec = new UserRecord(rec);
		// 加密自动登录密码
		String secretKey = getSecretKey();
		// Each field uses its own key slice plus a distinct digit. For a 32-character key: autoStr
		// takes index 20 on plus "2"; suid takes index 10 on plus "3"; username takes index 24 on
		// plus "4"; appName and packageName take the last character plus "5" and "6".
		secretKey = secretKey.substring((secretKey.length() / 3) * 2) + "2";
		encRec.autoStr = Ut.encryptAES(encRec.autoStr, secretKey);

		// 加密用户ID

		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() / 3)) + "3";
		encRec.suid = Ut.encryptAES(encRec.suid, secretKey);

		// 加密用户名
		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() / 4) * 3) + "4";
		encRec.username = Ut.encryptAES(encRec.username, secretKey);

		// 加密应用名
		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() - 1)) + "5";
		encRec.appName = Ut.encryptAES(encRec.appName, secretKey);

		// 加密包名
		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() - 1)) + "6";
		encRec.packageName = Ut.encryptAES(encRec.packageName, secretKey);

		// Signed after encryption, over the encrypted autoStr and suid.
		encRec.sign = computeRecordSign(context, encRec);// 加入签名
		return encRec;
	}

	// 解密
	private UserRecord decryptRecord(Context context, UserRecord rec) {
		if (rec == null) {
			return null;
		}
		// Only records with an auto-login string are sign-checked. Records with an empty autoStr
		// are decrypted without verification.
		if (Ut.isStringValue(rec.autoStr)) {
			String sign = computeRecordSign(context, rec);
			sign = "" + sign;
			if (sign.length() == 0 || sign.equalsIgnoreCase("null")
					|| !sign.equalsIgnoreCase(rec.sign)) {
				// 签名校验失败
				return null;
			}
		}
		UserRecord decRec = new UserRecord(rec);
		// 解密自动登录密码
		String secretKey = getSecretKey();
		// The slices must match encryptRecordWith field for field, or decryption fails and the row
		// is deleted on load.
		secretKey = secretKey.substring((secretKey.length() / 3) * 2) + "2";
		decRec.autoStr = Ut.decryptAES(decRec.autoStr, secretKey);

		// 解密用户ID
		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() / 3)) + "3";
		decRec.suid = Ut.decryptAES(decRec.suid, secretKey);

		// 解密用户名
		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() / 4) * 3) + "4";
		decRec.username = Ut.decryptAES(decRec.username, secretKey);

		// 解密应用名
		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() - 1)) + "5";
		decRec.appName = Ut.decryptAES(decRec.appName, secretKey);

		// 解密包名
		secretKey = getSecretKey();
		secretKey = secretKey.substring((secretKey.length() - 1)) + "6";
		decRec.packageName = Ut.decryptAES(decRec.packageName, secretKey);

		// An empty username or suid after decryption causes the caller to delete the row.
		if (Ut.isStringEmpty(decRec.username) || Ut.isStringEmpty(decRec.suid)) {
			return null;
		}

		// 返回解密后的记录
		return decRec;
	}

	/**
	 * 多账号信息
	 */
	private String getMoreAccounts(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				welvarenInfosPrefName, Context.MODE_PRIVATE);
		return prefs.getString("welvaren_more_account", "");
	}

	private void setMoreAccounts(Context context, String records) {
		SharedPreferences prefs = context.getSharedPreferences(
				welvarenInfosPrefName, Context.MODE_PRIVATE);
		prefs.edit().putString("welvaren_more_account", records).commit();
	}

	/**
	 * 读写用户信息存储
	 */
	private String readUserInfoJson(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(
				userInfosPrefName, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	private void writeUserInfoJson(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(
				userInfosPrefName, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * util method for CopyAccount
	 */
	private boolean isCopyAccountMarked(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(copyAccountKey,
				Context.MODE_PRIVATE);
		// Defaults to false, so the legacy copy is attempted until markCopyAccount has run.
		boolean result = prefs.getBoolean(copyAccountKey, false);
		return result;
	}

	private void markCopyAccount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(copyAccountKey,
				Context.MODE_PRIVATE);
		prefs.edit().putBoolean(copyAccountKey, true).commit();
	}

	// 获取加密key
	private String getSecretKey() {
		if (secretKeyCache == null) {
			String secretKey = null;// 局部变量 加密字符串
			// The key is the MD5 of "null", the screen string from AppInfo and Build.MODEL. It
			// changes if either device value changes, and stored rows would then no longer
			// decrypt.
			String serialNo = "null";
			secretKey = serialNo + appInfo.getScreenStr();
			secretKey = secretKey + Build.MODEL;
			secretKeyCache = "" + Ut.md5(secretKey);
			// Any key shorter than three characters is replaced by three spaces.
			if (secretKeyCache.length() < 3) {
				secretKeyCache = "   ";
			}
		}
		return secretKeyCache;
	}

	/**
	 * 统一欢迎回来界面时全部可选，否则排除临时账号
	 */
	private boolean isSelectable(Object object) {
		// With the unified welcome-back view every record is selectable. Otherwise temporary
		// accounts are excluded, and objects that are neither UserInfo nor UserRecord return
		// false.
		if (WelvarenLocalConfig.sUnifyWelbackView)
			return true;
		if (object instanceof UserInfo) {
			return !((UserInfo) object).isTempAccount();
		} else if (object instanceof UserRecord) {
			UserRecord userRecord = (UserRecord) object;
			return !userRecord.isTempAccount();
		}
		// 其他不支持的情况
		return false;
	}
}
