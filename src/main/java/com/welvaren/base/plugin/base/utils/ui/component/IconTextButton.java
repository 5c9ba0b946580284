/*
 * A Button that only centers its content; no icon is set in this class.
 */
package com.welvaren.base.plugin.base.utils.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

/**
 * 带左侧图标的文字按钮
 */
public class IconTextButton extends Button {

	public IconTextButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}
}
