/*
 * Builds the auto-login notice in code: a centred vertical box with a white text line and a
 * switch-account button. Callers add getView() to their own layout and attach their own click
 * handler to switchButton. showUser sets the text and shows the box, and hideView sets it to GONE.
 * The box is visible when the constructor returns.
 */
package com.welvaren.base.plugin.base.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;

/**
 * 自动登录提示：显示正在登录的账号，switchButton 取消并切换账号
 */
public class AutoLoginView {

	/**
	 * No click listener is set here; the owner attaches the handler.
	 */
	public final View switchButton;
	private final LinearLayout mLayout;
	private final TextView mTvUser;

	public AutoLoginView(Context context) {
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER);
		mLayout.setBackgroundColor(0xEE333333);
		mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mTvUser = new TextView(context);
		mTvUser.setTextColor(Color.WHITE);
		mLayout.addView(mTvUser);
		Button btn = new Button(context);
		btn.setText(BaseLanguageUtils.getValue("切換帳號"));
		mLayout.addView(btn);
		switchButton = btn;
	}

	public View getView() {
		return mLayout;
	}

	/**
	 * Uses the translated logging-in text as the message.
	 */
	public void showUser(String userName) {
		showUser(BaseLanguageUtils.getValue("登入中..."), userName);
	}

	public void showUser(String msg, String userName) {
		// The name comes first. For example, "tom" with "Logging in..." shows tom on one line and
		// Logging in... below it.
		mTvUser.setText(userName + "\n" + msg);
		mLayout.setVisibility(View.VISIBLE);
	}

	public void hideView() {
		mLayout.setVisibility(View.GONE);
	}
}
