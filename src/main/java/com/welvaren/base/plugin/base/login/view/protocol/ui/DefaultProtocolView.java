/*
 * Builds the default terms dialog in code on fields declared by BaseProtocolView, then wires them
 * to that base class's shared mOnClick handler. The two blue texts stand for the two agreements,
 * and the two buttons for agree and refuse. The URLs for the texts are supplied by
 * getProtocolOneUrl and getProtocolTwoUrl, both resolved through url, which prefers a locally
 * configured address over the API one.
 */
package com.welvaren.base.plugin.base.login.view.protocol.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.ui.component.IconTextButton;
import com.welvaren.utils.Ut;

/**
 * 默认用户协议界面（代码构建）：两个协议链接、同意、拒绝
 */
public class DefaultProtocolView extends BaseProtocolView {

	public DefaultProtocolView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		mRootLayout = new LinearLayout(context);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		mRootLayout.setBackgroundColor(Color.WHITE);
		// This padding is converted from dp, unlike the raw-pixel padding of each text.
		mRootLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
		TextView title = newText(context, "服務條款");
		title.setGravity(Gravity.CENTER);
		mRootLayout.addView(title);
		mRootLayout.addView(newText(context, "請閱讀並同意以下條款後進入遊戲"));
		mProtocolOne = newText(context, "用戶協議");
		mProtocolTwo = newText(context, "隱私協議");
		((TextView) mProtocolOne).setTextColor(Color.BLUE);
		((TextView) mProtocolTwo).setTextColor(Color.BLUE);
		mRootLayout.addView(mProtocolOne);
		mRootLayout.addView(mProtocolTwo);
		mBtnAgree = newButton(context, "同意");
		mBtnDisAgree = newButton(context, "拒絕");
		LinearLayout buttons = new LinearLayout(context);
		// The refuse button is added first, so in this default horizontal row it sits to the left
		// of agree.
		buttons.addView(mBtnDisAgree);
		buttons.addView(mBtnAgree);
		mRootLayout.addView(buttons);
		// The two texts and both buttons all share mOnClick.
		mProtocolOne.setOnClickListener(mOnClick);
		mProtocolTwo.setOnClickListener(mOnClick);
	}

	@Override
	protected String getProtocolOneUrl() {
		return url(ApiUrls.sUserAgreementUrl, WelvarenLocalConfig.sUserAgreementUrl);
	}

	@Override
	protected String getProtocolTwoUrl() {
		return url(ApiUrls.sUserPrivacyUrl, WelvarenLocalConfig.sUserPrivacyUrl);
	}

	/** As the login view's links: a local URL wins, with the common parameters. */
	private static String url(String api, String local) {
		// Example: if WelvarenLocalConfig holds an empty string, the ApiUrls value is used. Any
		// non-empty local string replaces it entirely before buildUrl runs.
		String url = Ut.isStringEmpty(local) ? api : local;
		return AppInfo.getInstance().getCommonHttpRequestInfo("", false, true).buildUrl(url);
	}

	private TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(BaseLanguageUtils.getValue(text));
		tv.setPadding(10, 10, 10, 10);
		return tv;
	}

	private IconTextButton newButton(Context context, String text) {
		IconTextButton b = new IconTextButton(context);
		b.setText(BaseLanguageUtils.getValue(text));
		b.setOnClickListener(mOnClick);
		return b;
	}
}
