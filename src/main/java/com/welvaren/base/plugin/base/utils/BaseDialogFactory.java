/*
 * Builds a translucent, full-screen dialog with no title bar whose window is dimmed by a
 * half-transparent black background; the caller adds content and shows it.
 */
package com.welvaren.base.plugin.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 登录用的全屏透明弹窗
 */
public class BaseDialogFactory {

	public static Dialog createDialog(Context context) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
		}
		return dialog;
	}
}
