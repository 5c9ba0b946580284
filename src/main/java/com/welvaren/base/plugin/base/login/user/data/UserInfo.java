/*
 * Holds the logged-in account as public string fields and converts it to and from JSON, using the
 * field names as keys. parse and toJson form the round trip. The is* methods turn the string flags
 * into booleans.
 */
package com.welvaren.base.plugin.base.login.user.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息。Field names are the keys of the server's login payload and of the saved JSON.
 */
public class UserInfo {

	/**
	 * A suffix can appear anywhere in the username: "123@facebook" counts as a third-party
	 * account, while "tom" does not.
	 */
	private static final String[] THIRD_SUFFIXES = {"@google", "@facebook", "@apple", "@twitter", "@vk", "@huawei"};

	public String suid;
	public String username;
	public String access_token;
	public String autoStr;
	public String is_tmp_account;
	public String timestamp;
	/**
	 * mail_status and userType start as empty strings; the other fields start as null.
	 */
	public String mail_status = "";
	public String userType = "";
	public String is_new_game_user;
	public String isNewTempUser;
	public String suidSignStr;
	public String signStr;
	public String targetServerId;
	/** "1" for a user new to this game (read by the real-name check). */
	public String isNewUser;
	public String is_real_name;

	/** A null object gives an empty UserInfo. */
	public static UserInfo parse(JSONObject json) {
		UserInfo u = new UserInfo();
		if (json == null) {
			return u;
		}
		// A missing key leaves its field null rather than empty.
		u.suid = json.optString("suid", null);
		u.username = json.optString("username", null);
		u.access_token = json.optString("access_token", null);
		u.autoStr = json.optString("autoStr", null);
		u.is_tmp_account = json.optString("is_tmp_account", null);
		u.timestamp = json.optString("timestamp", null);
		u.mail_status = json.optString("mail_status", "");
		u.userType = json.optString("userType", "");
		u.is_new_game_user = json.optString("is_new_game_user", null);
		u.isNewTempUser = json.optString("isNewTempUser", null);
		u.suidSignStr = json.optString("suidSignStr", null);
		u.signStr = json.optString("signStr", null);
		u.targetServerId = json.optString("targetServerId", null);
		// Falls back to is_new_game_user when the key is absent, so {"is_new_game_user":"1"} gives
		// isNewUser "1".
		u.isNewUser = json.optString("isNewUser", u.is_new_game_user);
		u.is_real_name = json.optString("is_real_name", null);
		return u;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// put with a null value stores nothing, so unset fields are left out of the JSON.
			json.put("suid", suid);
			json.put("username", username);
			json.put("access_token", access_token);
			json.put("autoStr", autoStr);
			json.put("is_tmp_account", is_tmp_account);
			json.put("timestamp", timestamp);
			json.put("mail_status", mail_status);
			json.put("userType", userType);
			json.put("is_new_game_user", is_new_game_user);
			json.put("isNewTempUser", isNewTempUser);
			json.put("suidSignStr", suidSignStr);
			json.put("signStr", signStr);
			json.put("targetServerId", targetServerId);
			json.put("isNewUser", isNewUser);
			json.put("is_real_name", is_real_name);
		} catch (JSONException e) {
		}
		return json;
	}

	public boolean isTempAccount() {
		// Accepts "1", or "true" in any letter case. For example, "TRUE" is true, while "0" and
		// null are false.
		return "1".equals(is_tmp_account) || "true".equalsIgnoreCase(is_tmp_account);
	}

	public boolean isThirdAccount() {
		if (username == null) {
			return false;
		}
		for (String suffix : THIRD_SUFFIXES) {
			if (username.contains(suffix)) {
				return true;
			}
		}
		return false;
	}

	/** Logged in: has a suid and a token. */
	public boolean isAvailable() {
		// Both values must be non-empty: suid "42" with an empty token is not available.
		return suid != null && suid.length() > 0 && access_token != null && access_token.length() > 0;
	}

	public boolean isRealName() {
		return "1".equals(is_real_name);
	}

	@Override
	public String toString() {
		// The token, autoStr and the sign strings are left out of this text.
		return "UserInfo{suid=" + suid + ", username=" + username + ", userType=" + userType
				+ ", is_tmp_account=" + is_tmp_account + ", mail_status=" + mail_status + "}";
	}
}
