package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;

public class DefaultCancelUserView extends BaseCancelUserView {

	public DefaultCancelUserView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		TextView tv = new TextView(context);
		tv.setText(BaseLanguageUtils.getValue("註銷帳號後，帳號資料將被刪除且無法恢復。"));
		addView(tv);
		Button next = new Button(context);
		next.setText(BaseLanguageUtils.getValue("繼續"));
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onContinue();
				}
			}
		});
		addView(next);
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
