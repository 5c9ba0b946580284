/*
 * Runs a local limit check for login or pay and answers synchronously through LimitCallback. An
 * empty account id gives onLimit with the message "no account id"; anything else gives onNormal.
 * onWarm is not called here, and scene does not change the result.
 */
package com.welvaren.base.plugin.base.login.limit;

import android.content.Context;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.utils.Ut;

/**
 * 登录限制检查
 */
public class LoginLimitChecker {

	public enum LoginScene {
		LOGIN, PAY
	}

	public static class LimitInfo {
		public String uid;
	}

	public interface LimitCallback {
		void onNormal();

		void onLimit(LimitInfo info, String message);

		void onWarm();
	}

	/** The current user's check (pay). */
	public static void checkLimit(Context context, LoginScene scene, LimitCallback callback) {
		// Uses the signed-in user's suid from SdkManager, so an empty suid there reports a limit.
		checkLimit(context, SdkManager.getInstance().getUserInfo().suid, scene, callback);
	}

	/** A login without an account id is limited; any other is normal. */
	public static void checkLimit(Context context, String suid, LoginScene scene, LimitCallback callback) {
		// Without a callback nothing is checked or reported.
		if (callback == null) {
			return;
		}
		if (Ut.isStringEmpty(suid)) {
			LimitInfo info = new LimitInfo();
			info.uid = suid;
			callback.onLimit(info, "no account id");
			return;
		}
		callback.onNormal();
	}
}
