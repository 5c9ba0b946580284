package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.CollectEmailView;
import com.welvaren.base.plugin.base.login.verify.EMailVerify;
import com.welvaren.net.SsjjHaiWaiParams;

public class DefaultCancelUserVerifyView extends BaseCancelUserVerifyView {

	public DefaultCancelUserVerifyView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		final EditText password = new EditText(context);
		password.setHint(BaseLanguageUtils.getValue("密碼"));
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(password);
		final EditText code = new EditText(context);
		code.setHint(BaseLanguageUtils.getValue("驗證碼"));
		addView(code);
		Button send = new Button(context);
		send.setText(BaseLanguageUtils.getValue("發送驗證碼"));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the code goes to the account's e-mail (its name)
				BaseLoginAdapterImpl.getInstance().sendEmailVerify(getContext(), BaseLoginAdapterImpl.getInstance().getUserInfo().username,
						"", "", "", "", EMailVerify.EmailSendType.CANCEL_USER, new CollectEmailView.ToastSendResult(getContext()));
			}
		});
		addView(send);
		Button confirm = new Button(context);
		confirm.setText(BaseLanguageUtils.getValue("確認註銷"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					SsjjHaiWaiParams params = new SsjjHaiWaiParams();
					params.add("password", password.getText().toString());
					params.add("verifyCode", code.getText().toString());
					mListener.onCancelUser(params);
				}
			}
		});
		addView(confirm);
		Button close = new Button(context);
		close.setText(BaseLanguageUtils.getValue("關閉"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
		addView(close);
	}
}
