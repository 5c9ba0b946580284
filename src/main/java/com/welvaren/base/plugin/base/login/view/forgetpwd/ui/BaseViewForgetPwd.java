/*
 * Abstract base for forgot-password layouts. setType records the page type and switches to the
 * reset page for 7 or the resend page for 8, while subclasses build the actual views.
 */
package com.welvaren.base.plugin.base.login.view.forgetpwd.ui;

import android.content.Context;

import com.welvaren.base.plugin.base.login.view.base.BaseViewFrame;
import com.welvaren.utils.Ut;

public abstract class BaseViewForgetPwd extends BaseViewFrame {

	protected Context mContext;
	protected boolean mIsLandscape = false;
	
	/**
	 * Starts as 7, so getType reports the reset page before any setType call.
	 */
	protected int mType = 7;
	
	public BaseViewForgetPwd(Context context) {
		super(context);
		mContext = context;
		mIsLandscape = Ut.isScreenLandscape(context);
	}
	
	public abstract void initView(Context context);
	
	public void setType(int type) {
		mType = type;
		// Other values are stored but switch no page.
		if (type == 7) {
			showForgetPwdView();
		} else if (type == 8) {
			showForgetPwdRepeatView();
		}
	}
	
	public int getType() {
		return mType;
	}
	
	/**
	 * 显示忘记密码页面
	 */
	protected abstract void showForgetPwdView();
	
	/**
	 * 显示重发邮件页面
	 */
	protected abstract void showForgetPwdRepeatView();
}
