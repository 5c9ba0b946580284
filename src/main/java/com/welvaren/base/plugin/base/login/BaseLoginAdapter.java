/*
 * Abstract base for login providers that fixes the order of the login and switch-user steps. First
 * comes init, then the priDo step with the listener, then the do step, which runs only when the
 * context is an Activity. Everything else, such as logout, email verification and account
 * handling, is left wholly to subclasses.
 */
package com.welvaren.base.plugin.base.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.base.plugin.base.login.verify.EMailVerify;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenLogoutListener;

/**
 * 登录适配器：login / switchUser run init, then priDo*, then do* (the last only for an Activity).
 */
public abstract class BaseLoginAdapter {

	public void login(Context context, WelvarenDialogListener listener) {
		// A null context skips init but still reaches priDoLogin, so that method must accept null.
		if (context != null) {
			init(context);
		}
		priDoLogin(context, listener);
		// instanceof is false for null, so doLogin never gets null. An application or service
		// context skips it.
		if (context instanceof Activity) {
			doLogin(context);
		}
	}

	public void switchUser(Context context, WelvarenDialogListener listener) {
		if (context != null) {
			init(context);
		}
		priDoSwitchUser(context, listener);
		// Switching users follows the same three-step order and the same null and Activity rules
		// as login.
		if (context instanceof Activity) {
			doSwitchUser(context);
		}
	}

	public abstract void logout(Activity activity, WelvarenLogoutListener listener);

	protected abstract void init(Context context);

	protected abstract void priDoLogin(Context context, WelvarenDialogListener listener);

	protected abstract void doLogin(Context context);

	protected abstract void priDoSwitchUser(Context context, WelvarenDialogListener listener);

	protected abstract void doSwitchUser(Context context);

	public abstract void bindTmpAccount(Context context, SsjjHaiWaiListener listener);

	public abstract boolean sendEmailVerify(Context context, String email, String id, String data, String apiCode,
			String rcVCode, EMailVerify.EmailSendType sendType, EMailVerify.ISendEmailCallback callback);

	public abstract void uploadEmail(Context context, SsjjHaiWaiListener listener);

	public abstract void cancelUser(Context context, SsjjHaiWaiListener listener);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
