/*
 * Default cancel-account check page: a password field, a code field and three buttons stacked on a
 * white background. The send button calls BaseLoginAdapterImpl directly with CANCEL_USER. Confirm
 * and Close only go to the listener set through the base class.
 */
package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.CollectEmailView;
import com.welvaren.base.plugin.base.login.verify.EMailVerify;
import com.welvaren.base.plugin.base.login.view.base.ViewUtil;
import com.welvaren.net.SsjjHaiWaiParams;

public class DefaultCancelUserVerifyView extends BaseCancelUserVerifyView {

	public DefaultCancelUserVerifyView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		final EditText password = ViewUtil.addEdit(this, "密碼", true);
		final EditText code = ViewUtil.addEdit(this, "驗證碼", false);
		ViewUtil.addButton(this, "發送驗證碼", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the code goes to the account's e-mail (its name)
				BaseLoginAdapterImpl.getInstance().sendEmailVerify(getContext(), BaseLoginAdapterImpl.getInstance().getUserInfo().username,
						"", "", "", "", EMailVerify.EmailSendType.CANCEL_USER, new CollectEmailView.ToastSendResult(getContext()));
			}
		});
		ViewUtil.addButton(this, "確認註銷", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					SsjjHaiWaiParams params = new SsjjHaiWaiParams();
					// Values are passed untrimmed under "password" and "verifyCode", unlike the
					// e-mail form, so leading and trailing spaces reach the listener.
					params.add("password", password.getText().toString());
					params.add("verifyCode", code.getText().toString());
					mListener.onCancelUser(params);
				}
			}
		});
		ViewUtil.addButton(this, "關閉", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
	}
}
