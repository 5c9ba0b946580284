/*
 * Builds the welcome-back panel, trying a custom class from getCustomViewClass and falling back to
 * LoginViewFactory, then calls its initView once. The show methods and setListener forward to the
 * panel and do nothing when no panel was built.
 */
package com.welvaren.base.plugin.base.login.view.welback;

import android.content.Context;

import com.welvaren.base.plugin.base.login.ui.listener.IViewListener;
import com.welvaren.base.plugin.base.login.view.ViewClassNames;
import com.welvaren.base.plugin.base.login.view.base.BaseView;
import com.welvaren.base.plugin.base.login.view.base.LoginViewFactory;
import com.welvaren.base.plugin.base.login.view.welback.ui.BaseViewWelBack;
import com.welvaren.utils.Ut;

import java.lang.reflect.Constructor;
import java.util.List;

public final class WelBackView extends BaseView {
	

	private final BaseViewWelBack welBackView;
	
	public WelBackView(Context context) {
		welBackView = createWelBackView(context);
		if (welBackView != null) {
			// initView runs here, once, after the panel has been fully constructed.
			welBackView.initView(context);
		}
	}

	public BaseViewWelBack getWelBackView() {
		return welBackView;
	}
	
	public void showTempView() {
		if (welBackView != null) {
			welBackView.showTempWelBackView();
		}
	}

	public void showTempBindView() {
		if (welBackView != null) {
			welBackView.showTempBindWelBackView();
		}
	}

	public void showNormalView() {
		if (welBackView != null) {
			welBackView.showNormalWelBackView();
		}
	}

	public void setListener(IViewListener listener) {
		if (welBackView != null) {
			welBackView.setOnViewListener(listener);
		}
	}

	@Override
	protected List<String> getCustomViewClassNames() {
		return ViewClassNames.welBackViewClassNames;
	}
	
	private BaseViewWelBack createWelBackView(Context context) {
		
		Class<?> clazz = getCustomViewClass();
		if (clazz != null) {
			try {
				// The custom class needs a public constructor taking only a Context; any failure,
				// including a class that is not a BaseViewWelBack, is logged and the factory panel
				// is used.
				Constructor<?> con = clazz.getConstructor(Context.class);
				return (BaseViewWelBack) con.newInstance(context);
			} catch (Exception e) {
				Ut.logBaseException(e);
			}
		}
		
		return LoginViewFactory.getInstance().createWelBackView(context);
	}

}
