/*
 * Default cancel-account notice: a translated warning text, then Continue and Close buttons that
 * call onContinue and onClose on the listener. With no listener set, both buttons do nothing.
 */
package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.view.base.ViewUtil;

public class DefaultCancelUserView extends BaseCancelUserView {

	public DefaultCancelUserView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		TextView tv = new TextView(context);
		// The warning text is a language key, looked up in the same way as the button labels.
		tv.setText(BaseLanguageUtils.getValue("註銷帳號後，帳號資料將被刪除且無法恢復。"));
		addView(tv);
		ViewUtil.addButton(this, "繼續", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onContinue();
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
