/*
 * Vertical LinearLayout base for the cancel-account notice page. Subclasses add widgets and call
 * mListener, which is null until setCancelUserListener runs.
 */
package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.login.view.cancel.interfaces.ICancelUserListener;

/**
 * 注销账号说明界面
 */
public abstract class BaseCancelUserView extends LinearLayout {

	protected ICancelUserListener mListener;

	public BaseCancelUserView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setCancelUserListener(ICancelUserListener listener) {
		mListener = listener;
	}
}
