/*
 * Turns taps on the login view into actions: account login or registration, third-party logins,
 * closing or going back, deleting a saved user, and opening agreement, privacy, forgot-password
 * and register pages. Most work is passed to the login adapter singleton, often after a login type
 * code is stored in one of its static fields. The only state kept here is clickCount. Every fifth
 * tap on the login title shows a debug dialog, and a tap on the register title resets the count.
 */
package com.welvaren.base.plugin.base.login.view.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvaren.base.plugin.base.Version;
import com.welvaren.base.plugin.base.init.config.ConfigManager;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.user.UserAccountManager;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.verify.CaptchaCenter;
import com.welvaren.base.plugin.base.login.view.base.BasePresenter;
import com.welvaren.base.plugin.base.utils.InfoDialog;
import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.huawei.HuaWeiEntry;
import com.welvaren.utils.Ut;

/**
 * 登录相关ui操作
 */
public class LoginPresenter extends BasePresenter<LoginView> {

	/**
	 * Login-title taps since the last reset; only its remainder modulo 5 is tested.
	 */
	int clickCount = 0;
	/**
	 * AppInfo singleton, captured once and used for the debug dialog and to build the agreement
	 * and privacy URLs.
	 */
	private AppInfo appInfo = AppInfo.getInstance();
	
	public LoginPresenter(Context context, LoginView view) {
		super(context, view);
	}

	@Override
	public void onClick(int parentViewId, int viewId, boolean isMainView, SsjjHaiWaiParams map) {
		if (parentViewId == ViewEnum.getViewLogin()) {
			if (viewId == ViewEnum.getComponentTvTitleLogin()) { // 标题：登录
				onLoginTitleClick();
			} else if (viewId == ViewEnum.getComponentTvTitleReg()) {
				resetClickCount();
			} else if (viewId == ViewEnum.getComponentBtnConfirm()) { // 登录（或注册）按钮
				if (map != null) {	
					int type = (Integer)map.getObj("loginType");
					String userName = map.getStringParam("userName");
					String userPassword = map.getStringParam("userPassword");
					String userConfirmPassword = map.getStringParam("userConfirmPassword");
					String verifyCode = map.getStringParam("verifyCode");
					// Types 1 and 3 log in; every other type, including unknown codes, goes to
					// registration.
					if (type == 1 || type == 3) { // 登录
						login(type, userName, userPassword);
					} else { // 注册
						register(type, userName, userPassword, userConfirmPassword, verifyCode);
					}
				}
			} else if (viewId == ViewEnum.getComponentIvBack()) { // 返回：用于返回登录主页面
				goBack();
			} else if (viewId == ViewEnum.getComponentIvClose()) { // 关闭：用于关闭登录界面
				WelvarenDialogListener listener = (WelvarenDialogListener) map.getObj("listener");
				closeLogin(listener);
			} else if (viewId == ViewEnum.getComponentIvDelete()) { // 删除
				if (map != null) {
					Object deleteUser = map.getObj("deleteUser");
					if (deleteUser instanceof UserInfo) {
						deleteUser((UserInfo)deleteUser);
					}
				}
			} else if (viewId == ViewEnum.getComponentBtnGoogle()) { // google
				loginWithGoogle();
			} else if (viewId == ViewEnum.getComponentBtnFacebook()) { // facebook
				loginWithFacebook();
			} else if (viewId == ViewEnum.getComponentBtnApple()) { // apple
				loginWithApple();
			} else if (viewId == ViewEnum.getComponentBtnVk()) { // vk
				loginWithVk();
			} else if (viewId == ViewEnum.getComponentBtnTwitter()) { // twitter
				loginWithTwitter();
			} else if (viewId == ViewEnum.getComponentBtnHuawei()) { // huawei
				loginWithHuawei();
			} else if (viewId == ViewEnum.getComponentBtnTemp()) { // 快速登录
				loginTemp();
			} else if (viewId == ViewEnum.getComponentTvUserArgeement()) { // 用户协议
				openUserAgreement();
			} else if (viewId == ViewEnum.getComponentTvUserPrivacy()) {// 隐私政策
				openPrivacyPolicy();
			} else if (viewId == ViewEnum.getComponentTvForgetPwd()) {// 忘记密码
				openForgotPwd();
				
			} else if (viewId == ViewEnum.getComponentBtnExamineRegister()) { // 注册
				openRegisterPage(mContext);
			}
		}
	}
	
	/**
	 * 打开注册页
	 */
	public void openRegisterPage(Context context) {
		String url = "https://id.game.example/register";
		// Shows the fixed register address in a web dialog titled with the localized register
		// text.
		new WebDialog(context, url, null).show(BaseLanguageUtils.getValue("註冊"));
	}
	
	/**
	 * 登录方法
	 */
	private void login(int type, final String userName, final String userPassword) {
		// The type is stored in the adapter's static field before either branch runs.
		BaseLoginAdapterImpl.sSsjjLoginType = type;
		if (type == 3) { // 验证邮箱登录
			// Type 3 logs in only as a user already in the adapter's email user list, matched by
			// name; the typed password is not used on this path.
			UserInfo user = UserAccountManager.findUserByName(BaseLoginAdapterImpl.getInstance().getEmailUserList(), userName);
			if (user == null) {
				// With no match, a localized prompt to log in again is shown and the password
				// field is cleared.
				Ut.toastMsg(mContext, BaseLanguageUtils.getValue("請重新登入"));
				mView.clearPassword();
			} else {
				BaseLoginAdapterImpl.getInstance().autoLogin(mContext, user, false);
			}
		} else {
			BaseLoginAdapterImpl.getInstance().accountLogin(userName, userPassword);
		}
	}
	
	/**
	 * 注册方法
	 */
	private void register(final int type, final String userName, final String userPassword, 
			final String userConfirmPassword, final String verifyCode) {
		BaseLoginAdapterImpl.sSsjjLoginType = type;
		// A filled image code registers at once with empty captcha data. Otherwise the HW captcha
		// runs when it is enabled; without it, registration also goes ahead with empty strings.
		if (!Ut.isStringEmpty(verifyCode)) { // 图片验证码注册
			BaseLoginAdapterImpl.getInstance().accountRegister(type, userName, userPassword, 
					userConfirmPassword, verifyCode, "", "");
		} else {
			if (ConfigManager.getInstance().isHWCaptchaEnabled()) {
				// Registration runs only on onNoVerify, without captcha values, or on onVerifySuc,
				// with verifyData and thirdResult. Load errors, failures and cancels are only logged.
				CaptchaCenter.getInstance().showHWCaptcha(mContext, userName, "1", new CaptchaCenter.IHWCaptchaResultListener() {
					@Override
					public void onNoVerify(String verifyType) {
						Ut.logBaseI("onNoVerify");
						BaseLoginAdapterImpl.getInstance().accountRegister(type, userName, userPassword, 
								userConfirmPassword, verifyCode, "", "");
					}
					
					@Override
					public void onLoadErr(String verifyType) {
						Ut.logBaseI("onLoadErr:" + verifyType);
					}
					
					@Override
					public void onVerifySuc(String verifyType, String verifyUserName, String verifyData, 
							String thirdResult, String apiCode, String rcVCode) {
						BaseLoginAdapterImpl.getInstance().accountRegister(type, userName, userPassword, 
								userConfirmPassword, verifyCode, verifyData, thirdResult);
					}
					
					@Override
					public void onVerifyFail(String verifyType, String rcVCode, String thirdResult) {
						Ut.logBaseI("onVerifyFail:" + verifyType + ",json:" + thirdResult);
					}
					
					@Override
					public void onVerifyCancel(String verifyType) {
						Ut.logBaseI("onVerifyCancel:" + verifyType);
					}
				});
			} else {
				BaseLoginAdapterImpl.getInstance().accountRegister(type, userName, userPassword, 
						userConfirmPassword, verifyCode, "", "");
			}
		}
	}
	
	/**
	 * facebook登录
	 */
	private void loginWithFacebook() {
		BaseLoginAdapterImpl.sFBLoginType = 10;
		// mContext must be an Activity for this cast to succeed, as in the Google and Huawei
		// logins.
		FacebookEntry.getInstance().login((Activity)mContext, new ResultCallback() {
			
			@Override
			public void onCallback(int resultCode, String msg, ThirdParams data) {
				// Code 0 with a non-empty token starts the Facebook login on the adapter, code 1
				// shows the message, and any other code is ignored.
				if (resultCode == 0) { // 成功
					if (data != null) {
						String facebookLoginToken = data.getString("facebookLoginToken");
						if (!Ut.isStringEmpty(facebookLoginToken)) {
							BaseLoginAdapterImpl.getInstance().fbLogin(facebookLoginToken);
						}
					}
				} else if (resultCode == 1) { // 失败
					Ut.toastMsg(mContext, msg);
				}
			}
		});
	}
	
	private void loginWithGoogle() {
		BaseLoginAdapterImpl.sGLoginType = 9;
		GoogleEntry.getInstance().login((Activity)mContext);
	}
	
	private void loginWithApple() {
		BaseLoginAdapterImpl.getInstance().showIosLoginView(mContext, 12);
	}
	
	private void loginWithVk() {
		BaseLoginAdapterImpl.sVKLoginType = 11;
		BaseLoginAdapterImpl.getInstance().vkLoginBegin();
	}
	
	private void loginWithTwitter() {
		BaseLoginAdapterImpl.getInstance().showTwitterLoginView(mContext, 13);
	}
	
	private void loginWithHuawei() {
		BaseLoginAdapterImpl.sHuaWeiLoginType = 14;
		HuaWeiEntry.getInstance().login((Activity)mContext, new ResultCallback() {
			@Override
			public void onCallback(int resultCode, String msg, ThirdParams data) {
				// Code 0 logs in only with a non-empty huaWeiToken; unlike Facebook, every
				// non-zero code shows the message.
				if (resultCode == 0) {
					if (data != null && !Ut.isStringEmpty(data.getString("huaWeiToken"))) {
						String huaWeiToken = data.getString("huaWeiToken");
						BaseLoginAdapterImpl.getInstance().huaWeiLogin(huaWeiToken);
					}
				} else {
					Ut.toastMsg(mContext, msg);
				}
			}
		});
	}
	
	private void loginTemp() {
		BaseLoginAdapterImpl.getInstance().tempLogin(mContext);
	}
	
	/**
	 * 点击登录标题
	 */
	private void onLoginTitleClick() {
		clickCount++;
		// Fires at 5, 10, 15 taps and so on: taps one to four show nothing, and the fifth shows
		// the dialog.
		if (clickCount % 5 == 0) {
			showDebugInfo();
		}
	}
	
	/**
	 * 重置点击次数
	 */
	private void resetClickCount() {
		clickCount = 0;
	}
	
	/**
	 * 返回
	 */
	private void goBack() {
		BaseLoginAdapterImpl.getInstance().showBack();
	}
	
	/**
	 * 关闭登录界面
	 */
	private void closeLogin(WelvarenDialogListener listener) {
		BaseLoginAdapterImpl.getInstance().dismiss();
		if (listener != null) {
			listener.onCancel();
		}
	}
	
	private void deleteUser(UserInfo user) {
		// Both cached user-list flags are cleared before the user is removed.
		BaseLoginAdapterImpl.getInstance().setHasEmailUserList(false);
		BaseLoginAdapterImpl.getInstance().setHasAllUserList(false);
		UserAccountManager userAccountManager = BaseLoginAdapterImpl.getInstance().getUserManager();
		if (user != null) {
			userAccountManager.removeUser(user);
			//删除的是默认账户，去掉默认账户
			UserInfo defaultUser = userAccountManager.getUserInfo(UserAccountManager.normalAccountType);
			// Appending "" turns the suid into text even when it is null, and the comparison
			// ignores case.
			if (defaultUser != null && (user.suid + "").equalsIgnoreCase(defaultUser.suid)) {
				// Stores null as the normal-account default, so the deleted account no longer
				// holds that slot.
				userAccountManager.putUserInfo(null, UserAccountManager.normalAccountType);
			}
		}
	}
	
	/**
	 * 打开用户协议
	 */
	private void openUserAgreement() {
		String url = ApiUrls.sUserAgreementUrl;
		// The local config URL overrides the API URL only when non-empty; either one then goes
		// through buildUrl of the common request info.
		if (!Ut.isStringEmpty(WelvarenLocalConfig.sUserAgreementUrl)) {
			url = WelvarenLocalConfig.sUserAgreementUrl;
		}
		url = appInfo.getCommonHttpRequestInfo("", false, true).buildUrl(url);
		WebDialog webDialog = new WebDialog(mContext, url, null);
		webDialog.show(BaseLanguageUtils.getValue("用戶協議"));
		webDialog.setFlag(true);
	}
	
	/**
	 * 打开用户隐私
	 */
	private void openPrivacyPolicy() {
		String url = ApiUrls.sUserPrivacyUrl;
		// Same override rule as the user agreement.
		if (!Ut.isStringEmpty(WelvarenLocalConfig.sUserPrivacyUrl)) {
			url = WelvarenLocalConfig.sUserPrivacyUrl;
		}
		url = appInfo.getCommonHttpRequestInfo("", false, true).buildUrl(url);
		WebDialog webDialog = new WebDialog(mContext, url, null);
		webDialog.show(BaseLanguageUtils.getValue("隱私協議"));
		webDialog.setFlag(true);
	}
	
	/**
	 * 打开忘记密码页
	 */
	private void openForgotPwd() {
		BaseLoginAdapterImpl.getInstance().showForgotPwdMailView();
	}
	
	/**
	 * 显示调试信息（点击登录标题每5次显示一次）
	 * 数据主要包括：
	 * 其中包括版本信息、游戏id等信息
	 */
	private void showDebugInfo() {
		AppInfo appInfo = this.appInfo;
		if (appInfo != null) {
			// Prefixing "" makes a null app name show as the text null.
			String title = "" + appInfo.getAppName();
			
			String info = "base: " + Version.getPlatSdkVersion();
			
			String clientId = appInfo.getClientId();
			info += "\n" + "clientId: " + clientId;
			
			String serverId = appInfo.getServerId();
			info += "\n" + "serverId: " + serverId;

			String channelId = appInfo.getChannelId();
			info += "\n" + "channel_id: " + channelId;
			String did = appInfo.getDid();
			info += "\n" + "did: " + did;
			String reg = appInfo.getRegType();
			info += "\n" + "register: " + reg;

			String version = appInfo.getAppVersion();
			info += "\n" + "appVersion: " + version;

			String osVersion = appInfo.getOsVersion();
			info += "\n" + "osVersion: " + osVersion;

			String device = appInfo.getDevice();
			info += "\n" + "device: " + device;

			String screen = appInfo.getScreenStr();
			info += "\n" + "screen: " + screen;
			// The same text is logged with an empty tag before the dialog shows it.
			Log.i("", title + "\n" + info);
			InfoDialog.show(mContext, title, info);
		}
	}

	@Override
	public Object getResult(int parentViewId, int viewId, SsjjHaiWaiParams map) {
		// Returns null for every view.
		return null;
	}

}
