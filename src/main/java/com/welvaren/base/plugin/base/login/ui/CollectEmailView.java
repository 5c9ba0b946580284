/*
 * Form for binding an e-mail address: an address field, a code field and three buttons. Sending a
 * code goes straight to BaseLoginAdapterImpl.sendEmailVerify, and ToastSendResult shows its
 * outcome. Bind and Close are only passed on to the OnCollectEmailListener. Before a listener is
 * set, only the send button has any effect.
 */
package com.welvaren.base.plugin.base.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.verify.EMailVerify;
import com.welvaren.base.plugin.base.login.view.base.ViewUtil;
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
		final EditText email = ViewUtil.addEdit(this, "信箱", false);
		final EditText code = ViewUtil.addEdit(this, "驗證碼", false);
		ViewUtil.addButton(this, "發送驗證碼", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the trimmed address with BIND_EMAIL; the four empty strings fill the
				// remaining arguments.
				BaseLoginAdapterImpl.getInstance().sendEmailVerify(getContext(), email.getText().toString().trim(), "", "", "", "",
						EMailVerify.EmailSendType.BIND_EMAIL, new ToastSendResult(getContext()));
			}
		});
		ViewUtil.addButton(this, "綁定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Both values are trimmed but not checked here, so empty fields reach the
					// listener as empty strings.
					mListener.onCollect(email.getText().toString().trim(), code.getText().toString().trim());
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
			// Success and failure pass their message to the same toast call, so the two look
			// alike.
			Ut.toastCenterRoundRectMsg(mContext, msg);
		}

		@Override
		public void onFailed(String msg) {
			Ut.toastCenterRoundRectMsg(mContext, msg);
		}
	}
}
