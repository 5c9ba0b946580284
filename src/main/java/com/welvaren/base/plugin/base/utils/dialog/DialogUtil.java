package com.welvaren.base.plugin.base.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 居中的无标题弹窗
 */
public class DialogUtil {

	public static Dialog createDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);
		// callers that keep a dialog compare its owner with the activity they show it from
		dialog.setOwnerActivity(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}

	public static Dialog createDialog(Activity activity, View view, boolean cancelable) {
		Dialog dialog = createDialog(activity);
		attachView(activity, dialog, view, cancelable);
		return dialog;
	}

	/** Sets view as the dialog's content; the caller then shows the dialog. */
	public static void attachView(Activity activity, Dialog dialog, View view, boolean cancelable) {
		if (dialog == null || view == null) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
	}
}
