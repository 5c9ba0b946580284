/*
 * Declares the pages a login frame must be able to switch to, and the two refresh actions the
 * login flow calls on it. In DefaultLoginView, initView sets up the content holder that the page
 * methods then fill.
 */
package com.welvaren.base.plugin.base.login.view.login.ui;

import android.content.Context;

import com.welvaren.base.plugin.base.login.view.base.BaseViewFrame;

/**
 * 登录界面基类：主界面、邮箱登录、注册、绑定注册
 */
public abstract class BaseViewLogin extends BaseViewFrame {

	public BaseViewLogin(Context context) {
		super(context);
	}

	public abstract void initView(Context context);

	public abstract void showMainLoginView();

	public abstract void showEmailLoginView();

	public abstract void showBindRegView();

	public abstract void clearPassword();

	/** Re-reads the saved accounts. */
	public abstract void loadDefaultUser();
}
