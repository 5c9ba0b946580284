/*
 * Vertical LinearLayout base for the cancel-account check page. Subclasses build the widgets and
 * report through mListener, which stays null until it is set, so their clicks must check it.
 */
package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.login.view.cancel.interfaces.ICancelUserVerifyListener;

/**
 * 注销账号验证界面（密码与邮箱验证码）
 */
public abstract class BaseCancelUserVerifyView extends LinearLayout {

	protected ICancelUserVerifyListener mListener;

	public BaseCancelUserVerifyView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setCancelUserVerifyListener(ICancelUserVerifyListener listener) {
		mListener = listener;
	}
}
