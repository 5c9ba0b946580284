package com.welvaren.base.plugin.base.login.ui;

import android.view.View;

/**
 * 登录弹窗中的一页。getView() carries this object as its tag, so the adapter finds the page of a
 * view after a slide.
 */
public abstract class ViewBase {

	private ViewBase mFrom;

	public abstract View getView();

	/** The page this one was opened from (for back). */
	public ViewBase getFrom() {
		return mFrom;
	}

	public void setFrom(ViewBase from) {
		mFrom = from;
	}
}
