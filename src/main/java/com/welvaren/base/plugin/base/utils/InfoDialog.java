/*
 * Shows an alert with the given title and message and an OK button that only closes it.
 */
package com.welvaren.base.plugin.base.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 调试信息弹窗
 */
public class InfoDialog {

	public static void show(Context context, String title, String info) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(info).setPositiveButton("OK", null).show();
	}
}
