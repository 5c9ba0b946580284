/*
 * Wraps one forgot-password view implementation and forwards listener and page-type calls to it.
 * The constructor creates that view either from a configured custom class or from the shared
 * factory. Every forwarding method does nothing when no view was created, and getType then returns
 * 0.
 */
package com.welvaren.base.plugin.base.login.view.forgetpwd;

import android.content.Context;

import com.welvaren.base.plugin.base.login.ui.listener.IViewListener;
import com.welvaren.base.plugin.base.login.view.ViewClassNames;
import com.welvaren.base.plugin.base.login.view.base.BaseView;
import com.welvaren.base.plugin.base.login.view.base.LoginViewFactory;
import com.welvaren.base.plugin.base.login.view.forgetpwd.ui.BaseViewForgetPwd;

import java.util.List;

/**
 * 忘记密码页面
 */
public final class ViewForgetPwd extends BaseView {

	private BaseViewForgetPwd forgetPwdView;
	
	public ViewForgetPwd(Context context) {
		// Creation must come before initView, and initView runs only when a view exists.
		forgetPwdView = viewForgetPwdFactory(context);
		if (forgetPwdView != null) {
			forgetPwdView.initView(context);
		}
	}

	@Override
	protected List<String> getCustomViewClassNames() {
		return ViewClassNames.forgetPwdViewClassNames;
	}
	
	/**
	 * 获取忘记密码页面视图类
	 */
	public BaseViewForgetPwd getViewForgetPwd() {
		return forgetPwdView;
	}
	
	/**
	 * 设置页面监听
	 */
	public void setOnViewListener(IViewListener listener) {
		if (forgetPwdView != null) {
			forgetPwdView.setOnViewListener(listener);
		}
	}
	
	/**
	 * 获取页面类型
	 */
	public int getType() {
		return forgetPwdView != null ? forgetPwdView.getType() : 0;
	}
	
	/**
	 * 设置页面类型
	 */
	public void setType(int type) {
		if (forgetPwdView != null) {
			forgetPwdView.setType(type);
		}
	}

	
	private BaseViewForgetPwd viewForgetPwdFactory(Context context) {
		Class viewClass = getCustomViewClass();
		if (viewClass != null) {
			try {
				// The custom class needs a public constructor taking a Context; any reflective
				// failure falls through to the factory view.
				return (BaseViewForgetPwd) viewClass.getConstructor(Context.class).newInstance(context);
			} catch (Exception e) {}
		}
		return LoginViewFactory.getInstance().createForgetPwdView(context);
	}
	
}
