package com.welvaren.base.plugin.base.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.verify.EMailVerify;
import com.welvaren.utils.Ut;

/**
 * 收集（绑定）邮箱界面：邮箱与验证码
 */
public class CollectEmailView extends LinearLayout {

	public interface OnCollectEmailListener {
		void onCollect(String email, String emailCode);

		void onClose();
	}

	private OnCollectEmailListener mListener;

	public CollectEmailView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		final EditText email = new EditText(context);
		email.setHint(BaseLanguageUtils.getValue("信箱"));
		addView(email);
		final EditText code = new EditText(context);
		code.setHint(BaseLanguageUtils.getValue("驗證碼"));
		addView(code);
		Button send = new Button(context);
		send.setText(BaseLanguageUtils.getValue("發送驗證碼"));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseLoginAdapterImpl.getInstance().sendEmailVerify(getContext(), email.getText().toString().trim(), "", "", "", "",
						EMailVerify.EmailSendType.BIND_EMAIL, new ToastSendResult(getContext()));
			}
		});
		addView(send);
		Button bind = new Button(context);
		bind.setText(BaseLanguageUtils.getValue("綁定"));
		bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCollect(email.getText().toString().trim(), code.getText().toString().trim());
				}
			}
		});
		addView(bind);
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

	public void setOnCollectEmailListener(OnCollectEmailListener listener) {
		mListener = listener;
	}

	/** Shows the outcome of sending an e-mail verify code. */
	public static class ToastSendResult implements EMailVerify.ISendEmailCallback {
		private final Context mContext;

		public ToastSendResult(Context context) {
			mContext = context;
		}

		@Override
		public void onSuccess(String msg) {
			Ut.toastCenterRoundRectMsg(mContext, msg);
		}

		@Override
		public void onFailed(String msg) {
			Ut.toastCenterRoundRectMsg(mContext, msg);
		}
	}
}
