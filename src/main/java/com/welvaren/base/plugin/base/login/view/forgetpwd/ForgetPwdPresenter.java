/*
 * Handles taps on the forgot-password page. Back returns through the login adapter. The send
 * button either requests a reset email or opens a webmail page, depending on the loginType passed
 * in the params. Resend always requests the email with type 8. The mailbox URL comes from locally
 * stored JSON config keyed by email domain, with a global template as the fallback.
 */
package com.welvaren.base.plugin.base.login.view.forgetpwd;

import android.content.Context;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.view.base.BasePresenter;
import com.welvaren.base.plugin.base.utils.LocalConfigStore;
import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码presenter
 */
public class ForgetPwdPresenter extends BasePresenter<ViewForgetPwd> {

	public ForgetPwdPresenter(Context context, ViewForgetPwd view) {
		super(context, view);
	}

	@Override
	public void onClick(int parentViewId, int viewId, boolean isMainView, SsjjHaiWaiParams map) {
		// Clicks from any other parent view are ignored.
		if (parentViewId == ViewEnum.getViewForgetPwd()) {
			if (viewId == ViewEnum.getComponentIvBack()) { // 返回
				BaseLoginAdapterImpl.getInstance().showBack();
			} else if (viewId == ViewEnum.getComponentBtnSend()) {
				if (map != null) {
					// loginType must be present, since it is unboxed to an int; type 7 sends the
					// email, type 8 opens the mailbox, and any other value does nothing.
					int type = (Integer)map.getObj("loginType");
					if (type == 7) { // 邮箱重置密码
						String userName = map.get("userName");
						SsjjHaiWaiListener listener = (SsjjHaiWaiListener) map.getObj("listener");
						BaseLoginAdapterImpl.getInstance().sendEmail(mContext, type, userName, listener);
					} else if (type == 8) { // 打开邮箱
						String userName = map.get("userName");
						openMailbox(userName);
					}
				}
			} else if (viewId == ViewEnum.getComponentBtnSendRepeat()) { // 重发邮件
				if (map != null) {
					String userName = map.get("userName");
					SsjjHaiWaiListener listener = (SsjjHaiWaiListener) map.getObj("listener");
					// Resend passes 8 instead of the page's own type.
					BaseLoginAdapterImpl.getInstance().sendEmail(mContext, 8, userName, listener);
				}
			}
		}
		
	}
	
	/**
	 * 打开邮箱
	 */
	private void openMailbox(String userName) {
		String mailInfo = "";
		LocalConfigStore localConfigStore = new LocalConfigStore(mContext);
		String config_mailinfo = "config_mailinfo";
		mailInfo = localConfigStore.getConfig(mContext, config_mailinfo);
		
		String defaultUrl = "http://www.126.com/";
		String urlString = defaultUrl;
		String domain = "";
		try {
			JSONObject readJson = new JSONObject(mailInfo);
			if (!"".equals(userName) && userName != null) {
				String[] arr = userName.split("@");
				domain = arr.length > 1 ? arr[1] : "";
			}
			
			// 获取对应的邮箱信息，有的话则打开指定界面，无的话则使用全局配置
			if (readJson.has(domain)) {
				urlString = readJson.getString(domain);
			} else {
				String config_global = "config_global";
				mailInfo = localConfigStore.getConfig(mContext, config_global);
				JSONObject globalJson = new JSONObject(mailInfo);
				
				// Takes the value of the first key in the global config and replaces its
				// ${query_word} placeholder with the domain.
				urlString = globalJson.getString(globalJson.keys().next());
				urlString = urlString.replace("${query_word}", domain);
			}
			
		} catch (JSONException e) {
			// On a JSON error the last assigned URL is kept, so the default page is used when the
			// mail config fails to parse, and the dialog still opens.
			e.printStackTrace();
		}
		new WebDialog(mContext, urlString, null).show(BaseLanguageUtils.getValue("信箱登錄"));
	}

	@Override
	public Object getResult(int parentViewId, int viewId, SsjjHaiWaiParams map) {
		// No result is exposed for any view.
		return null;
	}
	
}
