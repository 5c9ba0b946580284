/*
 * Declares the three welcome-back pages a frame must offer: one for a guest, one for a guest
 * choosing a bind method and one for a regular account. initView sets up what the page methods
 * fill.
 */
package com.welvaren.base.plugin.base.login.view.welback.ui;

import android.content.Context;

import com.welvaren.base.plugin.base.login.view.base.BaseViewFrame;

/**
 * 欢迎回来界面基类：游客、游客绑定、正式账号三种
 */
public abstract class BaseViewWelBack extends BaseViewFrame {

	public BaseViewWelBack(Context context) {
		super(context);
	}

	public abstract void initView(Context context);

	public abstract void showTempWelBackView();

	public abstract void showTempBindWelBackView();

	public abstract void showNormalWelBackView();
}
