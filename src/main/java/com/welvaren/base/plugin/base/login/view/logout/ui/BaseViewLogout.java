/*
 * Base for logout dialog content. Subclasses supply the root view through getView and report the
 * player's choice to mListener, which stays null until setOnLogoutListener is called.
 */
package com.welvaren.base.plugin.base.login.view.logout.ui;

import android.content.Context;
import android.view.View;

/**
 * 退出界面基类：确认退出或取消
 */
public abstract class BaseViewLogout {

	public interface OnLogoutListener {
		void onLogout();

		void onCancel();
	}

	protected Context mContext;
	protected OnLogoutListener mListener;

	public BaseViewLogout(Context context) {
		mContext = context;
	}

	public abstract View getView();

	public void setOnLogoutListener(OnLogoutListener listener) {
		mListener = listener;
	}
}
