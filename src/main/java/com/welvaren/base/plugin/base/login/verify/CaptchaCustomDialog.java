/*
 * Gives CaptchaManager the dialog from FNDialog.getDialog, set so that a touch outside the dialog
 * does not cancel it.
 */
package com.welvaren.base.plugin.base.login.verify;

import android.app.Dialog;
import android.content.Context;

import com.lanvelor.common.fromfn.web.CaptchaManager;
import com.lanvelor.common.fromfn.web.base.ui.FNDialog;

/**
 * 验证码页面的弹窗
 */
public class CaptchaCustomDialog implements CaptchaManager.CustomerDialog {

	@Override
	public Dialog createDialog(Context context) {
		Dialog dialog = FNDialog.getDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
