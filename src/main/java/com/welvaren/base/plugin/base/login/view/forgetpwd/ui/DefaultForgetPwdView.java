/*
 * Code-built forget-password page with two steps drawn into one scrolling content area. initView
 * creates mContent, so it must run before either show method. Each show method clears that area
 * and rebuilds its step. The first step records the typed address in mEmail and reports send. The
 * second step reuses mEmail for its text, its report params and the password change, which it
 * sends to BaseLoginAdapterImpl itself.
 */
package com.welvaren.base.plugin.base.login.view.forgetpwd.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.view.base.ViewUtil;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

/**
 * 默认忘记密码界面（代码构建）：填写信箱发送找回信件（7）；信件已发送：打开信箱、重发、以信件中的验证码修改密码（8）。
 */
public class DefaultForgetPwdView extends BaseViewForgetPwd {

	private LinearLayout mContent;
	/**
	 * Starts empty and is kept across page switches, so returning to the first step shows the last
	 * address sent.
	 */
	private String mEmail = "";

	public DefaultForgetPwdView(Context context) {
		super(context);
	}

	@Override
	public void initView(Context context) {
		mContent = ViewUtil.addScrollContent(mRootView);
	}

	@Override
	protected void showForgetPwdView() {
		startPage();
		final EditText email = ViewUtil.addEdit(mContent, "信箱", false);
		email.setText(mEmail);
		ViewUtil.addButton(mContent, "發送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the report so that params(7) carries the trimmed address.
				mEmail = email.getText().toString().trim();
				notifyClick(ViewEnum.getComponentBtnSend(), params(7));
			}
		});
	}

	@Override
	protected void showForgetPwdRepeatView() {
		startPage();
		TextView sent = new TextView(mContext);
		sent.setText(BaseLanguageUtils.getValue("找回密碼的信件已發送至") + " " + mEmail);
		mContent.addView(sent);
		ViewUtil.addButton(mContent, "打開信箱", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open and resend both send loginType 8 and differ only in the component id.
				notifyClick(ViewEnum.getComponentBtnSend(), params(8));
			}
		});
		ViewUtil.addButton(mContent, "重新發送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyClick(ViewEnum.getComponentBtnSendRepeat(), params(8));
			}
		});
		// the mail carries a verify code that changes the password
		final EditText code = ViewUtil.addEdit(mContent, "驗證碼", false);
		final EditText password = ViewUtil.addEdit(mContent, "新密碼", true);
		final EditText confirm = ViewUtil.addEdit(mContent, "確認密碼", true);
		ViewUtil.addButton(mContent, "修改密碼", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseLoginAdapterImpl.getInstance().changePassword(mEmail, password.getText().toString(),
						confirm.getText().toString(), code.getText().toString().trim(), new SsjjHaiWaiListener() {
							@Override
							public void onCallback(int result, String msg, SsjjHaiWaiParams params) {
								// Result 0 counts as success: a translated success text is shown
								// and a back click is reported. Any other result shows the given
								// message and the page stays.
								Ut.toastCenterRoundRectMsg(mContext, result == 0 ? BaseLanguageUtils.getValue("密碼修改成功") : msg);
								if (result == 0) {
									notifyClick(ViewEnum.getComponentIvBack(), null);
								}
							}
						});
			}
		});
	}

	private SsjjHaiWaiParams params(int type) {
		SsjjHaiWaiParams params = new SsjjHaiWaiParams();
		// loginType is stored as an Integer object and userName as a string.
		params.addObj("loginType", type);
		params.add("userName", mEmail);
		return params;
	}

	private void notifyClick(int type, SsjjHaiWaiParams params) {
		// Fixes the page to the forget-password id, so every control here reports with viewType 3.
		notifyClick(ViewEnum.getViewForgetPwd(), type, params);
	}

	/** Clears the page and adds its bar: back, title. */
	private void startPage() {
		// Clearing first keeps the two steps from stacking when pages switch.
		mContent.removeAllViews();
		LinearLayout bar = new LinearLayout(mContext);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = new TextView(mContext);
		back.setText("<");
		back.setPadding(10, 10, 10, 10);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyClick(ViewEnum.getComponentIvBack(), null);
			}
		});
		bar.addView(back);
		TextView title = new TextView(mContext);
		title.setText(BaseLanguageUtils.getValue("找回密碼"));
		title.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the title take the rest of the row after the back arrow.
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mContent.addView(bar);
	}
}
