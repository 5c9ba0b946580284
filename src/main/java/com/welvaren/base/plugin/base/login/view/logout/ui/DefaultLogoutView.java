/*
 * Builds a plain vertical logout prompt in code: a title, a question and a row of two buttons.
 * Both buttons come from one factory whose flag picks onLogout or onCancel on the listener set
 * through the base class.
 */
package com.welvaren.base.plugin.base.login.view.logout.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;

/**
 * 默认退出界面（代码构建）：提示、登出、取消
 */
public class DefaultLogoutView extends BaseViewLogout {

	private final LinearLayout mRootLayout;

	public DefaultLogoutView(Context context) {
		super(context);
		mRootLayout = new LinearLayout(context);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		mRootLayout.setBackgroundColor(Color.WHITE);
		// Padding is in raw pixels, not dp.
		mRootLayout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(context);
		title.setText(BaseLanguageUtils.getValue("提示"));
		title.setGravity(Gravity.CENTER);
		mRootLayout.addView(title);
		TextView msg = new TextView(context);
		msg.setText(BaseLanguageUtils.getValue("確定要登出當前帳號嗎？"));
		mRootLayout.addView(msg);
		LinearLayout buttons = new LinearLayout(context);
		// Logout is added first, so it sits to the left of cancel in the horizontal row.
		buttons.addView(newButton("登出", true));
		buttons.addView(newButton("取消", false));
		mRootLayout.addView(buttons);
	}

	@Override
	public View getView() {
		return mRootLayout;
	}

	private Button newButton(String text, final boolean logout) {
		Button b = new Button(mContext);
		b.setText(BaseLanguageUtils.getValue(text));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before setOnLogoutListener is called are ignored rather than
				// failing.
				if (mListener == null) {
					return;
				}
				if (logout) {
					mListener.onLogout();
				} else {
					mListener.onCancel();
				}
			}
		});
		return b;
	}
}
