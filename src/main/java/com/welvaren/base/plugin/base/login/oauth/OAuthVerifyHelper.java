/*
 * Shows a two-button prompt for account verification that cannot be cancelled, and reports the
 * choice through OAuthVerifyListener. Verify opens a WebDialog on the mobile site's oauth_verify
 * page with the token in the query, then tells the listener to continue. Cancel tells the listener
 * to cancel.
 */
package com.welvaren.base.plugin.base.login.oauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.welvaren.base.plugin.base.init.net.SiteConfig;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.base.plugin.base.utils.dialog.CustomDialogUtil;
import com.welvaren.utils.Ut;

/**
 * 账号安全验证（code 206）：提示后在网页中用 oauth_token 完成验证
 */
public class OAuthVerifyHelper {

	public interface OAuthVerifyListener {
		void onContinueLogin();

		void onCancelLogin();
	}

	public static void showOAuthVerify(final Context context, String msg, final String oauthToken, final OAuthVerifyListener listener) {
		// A context that is not an Activity, null included, cannot host the dialog, so cancel is
		// reported at once.
		if (!(context instanceof Activity)) {
			if (listener != null) {
				listener.onCancelLogin();
			}
			return;
		}
		Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, (Activity) context,
				BaseLanguageUtils.getValue("提示"), Ut.isStringEmpty(msg) ? BaseLanguageUtils.getValue("帳號需要驗證") : msg,
				BaseLanguageUtils.getValue("驗證"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The token is appended to the query as it is, with no URL encoding.
						String url = SiteConfig.sMobileSite + "user/oauth_verify?oauth_token=" + oauthToken;
						new WebDialog(context, url, null).show(BaseLanguageUtils.getValue("驗證"));
						if (listener != null) {
							// onContinueLogin fires right after the web dialog opens, before
							// anything is done in it.
							listener.onContinueLogin();
						}
					}
				}, BaseLanguageUtils.getValue("取消"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onCancelLogin();
						}
					}
				});
		// Not cancelable, so back or an outside tap cannot close it without going through one of
		// the two listeners.
		dialog.setCancelable(false);
		dialog.show();
	}
}
