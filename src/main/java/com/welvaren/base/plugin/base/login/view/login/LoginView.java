/*
 * Holds one login view implementation, created in the constructor either from a configured custom
 * class or from the shared factory. It exposes calls that switch between the main, email and
 * bind-register pages, clear the password, attach a listener and load the default account. Each
 * call is forwarded only when a view exists, so all of them do nothing if creation yielded null.
 */
package com.welvaren.base.plugin.base.login.view.login;

import android.content.Context;

import com.welvaren.base.plugin.base.login.ui.listener.IViewListener;
import com.welvaren.base.plugin.base.login.view.ViewClassNames;
import com.welvaren.base.plugin.base.login.view.base.BaseView;
import com.welvaren.base.plugin.base.login.view.base.LoginViewFactory;
import com.welvaren.base.plugin.base.login.view.login.ui.BaseViewLogin;
import com.welvaren.utils.Ut;

import java.util.List;

/**
 * 登录UI
 */
public final class LoginView extends BaseView {

	private BaseViewLogin view;
	
	public LoginView(Context context) {
		// The view must be created before initView, which runs only on a non-null view.
		view = createView(context);
		if (view != null) {
			view.initView(context);
		}
	}
	
	/**
	 * 获取登录界面
	 * 
	 * @return BaseViewLogin 登录界面
	 */
	public BaseViewLogin getLoginView() {
		return view;
	}
	
	/**
	 * 显示登录主界面
	 */
	public void showMainLogin() {
		if (view != null) {
			view.showMainLoginView();
		}
	}
	
	/**
	 * 显示邮箱登录界面
	 */
	public void showEmailLogin() {
		if (view != null) {
			view.showEmailLoginView();
		}
	}
	
	/**
	 * 显示绑定注册界面
	 */
	public void showBindReg() {
		if (view != null) {
			view.showBindRegView();
		}
	}
	
	/**
	 * 清除登录界面输入的密码
	 */
	public void clearPassword() {
		if (view != null) {
			view.clearPassword();
		}
	}
	
	/**
	 * 设置登录界面监听
	 */
	public void setViewListener(IViewListener listener) {
		if (view != null) {
			view.setOnViewListener(listener);
		}
	}
	
	/**
	 * 加载默认账号
	 */
	public void loadDefaultUser() {
		if (view != null) {
			view.loadDefaultUser();
		}
	}
	
	@Override
	protected List<String> getCustomViewClassNames() {
		return ViewClassNames.loginViewClassNames;
	}

	private BaseViewLogin createView(Context context) {
		Class viewClass = getCustomViewClass();
		if (viewClass != null) {
			try {
				// The custom class needs a public constructor taking a Context; a reflective
				// failure is logged and the factory view is used instead.
				return (BaseViewLogin) viewClass.getConstructor(Context.class).newInstance(context);
			} catch (Exception e) {
				Ut.logBaseException(e);
			}
		}
		
		return LoginViewFactory.getInstance().createLoginView(context);
	}
	
}
