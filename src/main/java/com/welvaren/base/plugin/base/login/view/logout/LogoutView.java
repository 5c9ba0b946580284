/*
 * Shows the logout confirmation in a dialog and keeps at most one such dialog referenced in a
 * static field. show builds the content view from a configured custom class or the factory
 * default. It wires the view's buttons to dismiss the dialog and, for logout only, to call the
 * game's listener, then shows the dialog. release dismisses the tracked dialog if it is still
 * showing.
 */
package com.welvaren.base.plugin.base.login.view.logout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.welvaren.base.plugin.base.login.view.ViewClassNames;
import com.welvaren.base.plugin.base.login.view.base.BaseView;
import com.welvaren.base.plugin.base.login.view.base.LoginViewFactory;
import com.welvaren.base.plugin.base.login.view.logout.ui.BaseViewLogout;
import com.welvaren.base.plugin.base.utils.dialog.DialogUtil;
import com.welvaren.net.WelvarenLogoutListener;
import com.welvaren.utils.Ut;

import java.util.List;

/**
 * 退出界面：在弹窗中显示 BaseViewLogout，确认后通知 WelvarenLogoutListener
 */
public final class LogoutView extends BaseView {

	private static Dialog sDialog;

	@Override
	protected List<String> getCustomViewClassNames() {
		return ViewClassNames.logoutViewClassNames;
	}

	public static void show(Activity activity, final WelvarenLogoutListener listener) {
		// If no view can be built, the previous dialog is left untouched.
		BaseViewLogout view = new LogoutView().createView(activity);
		if (view == null) {
			Ut.logBaseE("LogoutView", "no logout view");
			return;
		}
		// Any earlier logout dialog is dismissed before the new one replaces it in sDialog.
		release();
		final Dialog dialog = DialogUtil.createDialog(activity, view.getView(), true);
		view.setOnLogoutListener(new BaseViewLogout.OnLogoutListener() {
			@Override
			public void onLogout() {
				dialog.dismiss();
				if (listener != null) {
					listener.onLogout();
				}
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		sDialog = dialog;
		dialog.show();
	}

	public static void release() {
		// A dialog already dismissed by one of its buttons is not dismissed again, only dropped.
		if (sDialog != null && sDialog.isShowing()) {
			sDialog.dismiss();
		}
		sDialog = null;
	}

	private BaseViewLogout createView(Context context) {
		Class<?> clazz = getCustomViewClass();
		// A custom class needs a public constructor taking Context. Any failure is logged and the
		// factory default is used instead.
		if (clazz != null) {
			try {
				return (BaseViewLogout) clazz.getConstructor(Context.class).newInstance(context);
			} catch (Exception e) {
				Ut.logBaseException(e);
			}
		}
		return LoginViewFactory.getInstance().createLogoutView(context);
	}
}
