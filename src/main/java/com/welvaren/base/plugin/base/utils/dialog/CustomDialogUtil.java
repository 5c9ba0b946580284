/*
 * Builds a prompt dialog entirely in code: a white, padded column with an optional centered title,
 * the message, and a row or column of up to two buttons. These go into DialogUtil's no-title
 * dialog, which Back can cancel but an outside touch cannot. The caller shows the returned dialog.
 */
package com.welvaren.base.plugin.base.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示弹窗：标题、内容、最多两个按钮。A button without text is not shown; each button runs its
 * listener (if any) and closes the dialog.
 */
public class CustomDialogUtil {

	/** TYPE_ONE: buttons side by side; TYPE_THREE: buttons one above the other. */
	public enum TYPE {
		TYPE_ONE, TYPE_THREE
	}

	public static Dialog createCustomDialog(TYPE type, Activity activity, String title, String msg,
			String firstText, View.OnClickListener firstListener, String secondText, View.OnClickListener secondListener) {
		final Dialog dialog = DialogUtil.createDialog(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(30, 30, 30, 30);
		if (title != null) {
			TextView tvTitle = new TextView(activity);
			tvTitle.setText(title);
			tvTitle.setGravity(Gravity.CENTER);
			root.addView(tvTitle);
		}
		TextView tvMsg = new TextView(activity);
		tvMsg.setText(msg);
		root.addView(tvMsg);
		LinearLayout buttons = new LinearLayout(activity);
		// Any type but TYPE_THREE, null included, lays the buttons side by side.
		buttons.setOrientation(type == TYPE.TYPE_THREE ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		addButton(dialog, buttons, firstText, firstListener);
		addButton(dialog, buttons, secondText, secondListener);
		root.addView(buttons);
		DialogUtil.attachView(activity, dialog, root, true);
		return dialog;
	}

	private static void addButton(final Dialog dialog, LinearLayout parent, String text, final View.OnClickListener listener) {
		// Only null skips the button; an empty string still adds a blank one.
		if (text == null) {
			return;
		}
		Button button = new Button(parent.getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, and it closes even when there is no
				// listener.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		parent.addView(button);
	}
}
