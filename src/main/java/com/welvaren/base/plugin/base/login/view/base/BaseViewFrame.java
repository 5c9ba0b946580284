/*
 * Gives each login page a full-size FrameLayout root tagged with the page object, and sends the
 * page's clicks to a single IViewListener.
 */
package com.welvaren.base.plugin.base.login.view.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.welvaren.base.plugin.base.login.ui.ViewBase;
import com.welvaren.base.plugin.base.login.ui.listener.IViewListener;
import com.welvaren.net.SsjjHaiWaiParams;

/**
 * 登录弹窗页面的基类：一个根布局，点击通过 IViewListener 上报
 */
public abstract class BaseViewFrame extends ViewBase {

	protected final FrameLayout mRootView;
	protected IViewListener mViewListener;

	public BaseViewFrame(Context context) {
		mRootView = new FrameLayout(context);
		mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The tag is set in the constructor, so it is in place before getView is first called.
		mRootView.setTag(this);
	}

	@Override
	public View getView() {
		return mRootView;
	}

	public void setOnViewListener(IViewListener listener) {
		mViewListener = listener;
	}

	/** Reports a click of component type on page viewType. */
	protected void notifyClick(int viewType, int type, SsjjHaiWaiParams params) {
		if (mViewListener != null) {
			// isRotate is always false from here. Without a listener, the click is dropped.
			mViewListener.onClick(viewType, type, false, params);
		}
	}
}
