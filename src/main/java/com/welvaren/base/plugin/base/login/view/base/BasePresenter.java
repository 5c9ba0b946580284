/*
 * Base for presenters that receive page clicks. Subclasses supply onClick and getResult, and both
 * handleClick forms forward to onClick.
 */
package com.welvaren.base.plugin.base.login.view.base;

import android.content.Context;

import com.welvaren.base.plugin.base.login.ui.listener.IViewListener;
import com.welvaren.net.SsjjHaiWaiParams;

/**
 * 界面的处理者：接收界面点击
 */
public abstract class BasePresenter<V> implements IViewListener {

	protected Context mContext;
	protected V mView;

	public BasePresenter(Context context, V view) {
		mContext = context;
		mView = view;
	}

	public void handleClick(int viewType, int type, boolean isRotate, SsjjHaiWaiParams params) {
		onClick(viewType, type, isRotate, params);
	}

	/** The listener travels to the presenter in params under "listener". */
	public void handleClick(int viewType, int type, boolean isRotate, SsjjHaiWaiParams params, Object listener) {
		// A null params is replaced with a new one so the listener has somewhere to go. A caller's
		// params object is changed in place.
		if (params == null) {
			params = new SsjjHaiWaiParams();
		}
		params.addObj("listener", listener);
		onClick(viewType, type, isRotate, params);
	}
}
