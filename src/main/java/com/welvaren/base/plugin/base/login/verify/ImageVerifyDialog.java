/*
 * Builds an input dialog in code with a code field, a confirm button and a cancel button, and
 * reports the outcome through ImageVerifyListener. show needs an Activity context. With any other
 * context it reports a failed load and shows nothing.
 */
package com.welvaren.base.plugin.base.login.verify;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.dialog.DialogUtil;
import com.welvaren.utils.Ut;

/**
 * 图形验证码输入弹窗
 */
public class ImageVerifyDialog {

	public interface ImageVerifyListener {
		void onInputSubmitted(String code, String key);

		void onPicLoadResult(boolean result);

		void onCancel();
	}

	private final Context mContext;
	private ImageVerifyListener mListener;

	public ImageVerifyDialog(Context context) {
		mContext = context;
	}

	public void setListener(ImageVerifyListener listener) {
		mListener = listener;
	}

	/** The code key is made here; cancelable: Back closes the dialog as a cancel. */
	public void show(boolean cancelable) {
		if (!(mContext instanceof android.app.Activity)) {
			if (mListener != null) {
				mListener.onPicLoadResult(false);
			}
			return;
		}
		// A new key is made on every show. It is handed back with the typed code so the caller can
		// pair the two.
		final String key = Ut.getRandomCharAndNum(16);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(mContext);
		code.setHint(BaseLanguageUtils.getValue("驗證碼"));
		root.addView(code);
		Button submit = new Button(mContext);
		submit.setText(BaseLanguageUtils.getValue("確認"));
		root.addView(submit);
		Button cancel = new Button(mContext);
		cancel.setText(BaseLanguageUtils.getValue("取消"));
		root.addView(cancel);
		// cancelable is passed on to DialogUtil. The button listeners are set after the dialog is
		// created because they dismiss this dialog.
		final Dialog dialog = DialogUtil.createDialog((android.app.Activity) mContext, root, cancelable);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs. A listener that calls show
				// again gets a fresh dialog with a new key.
				dialog.dismiss();
				if (mListener != null) {
					mListener.onInputSubmitted(code.getText().toString().trim(), key);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
		dialog.show();
	}
}
