/*
 * Singleton front for VK login and social features. At construction it picks a login
 * implementation by probing the classpath: VK ID gives V2, the older VK SDK gives V1, and neither
 * gives VKNoImpl; social support is probed separately. init sets up the old SDK and the chosen
 * login implementation. Activity results go to the normal login callback or, when a share or join
 * is waiting on login, to callVKSocialMethod through the static socialPending flag.
 */
package com.welvaren.third.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.ShareContent;
import com.welvaren.third.vk.core.VKNoImpl;
import com.welvaren.third.vk.core.VkSocialImpl;
import com.welvaren.third.vk.core.v1.VkLoginImplV1;
import com.welvaren.third.vk.core.v2.VkLoginImplV2;
import com.welvaren.utils.Ut;
import com.vk.sdk.VKSdk;

/**
 * VK Entry
 */
public class VkEntry extends BaseThirdSdk {

	private final ILogin loginImpl = createLoginImpl();
	/**
	 * Relies on loginImpl being declared above it; both support flags are fixed for the life of
	 * the singleton.
	 */
	private final boolean loginSupported = loginImpl.hasLib();

	private final VkSocialImpl socialImpl = new VkSocialImpl();
	private final boolean socialSupported = socialImpl.hasLib();



	private static VkEntry instance;

	public static VkEntry getInstance() {
		if (instance == null) {
			synchronized (VkEntry.class) {
				if (instance == null) {
					instance = new VkEntry();
				}
			}
		}
		return instance;
	}

	/*** lifecycle start ****/
	private VkEntry() {

	}

	@Override
	public void init(Context context) {
		if (sdkInfo == null) {
			Ut.logCommonI("VkEntry","请检查第三方SDK清单是否有加入Vk SDK");
		}

		if (socialSupported) {
			// socialSupported tells that the older com.vk.sdk is packaged. V1 login and the social
			// functions use it; V2 login needs only the VK ID SDK.
			VKSdk.initialize(context).withPayments();
		}

		// Runs whenever the chosen login implementation reports its library present.
		if (loginImpl != null && loginImpl.hasLib()) {
			loginImpl.init(context, null, null);
		}

	}

	@Override
	public boolean hasLibs() {
		boolean hasLibs = false;
		try {
			Class.forName("com.vk.sdk.VKSdk");
			hasLibs = true;
		} catch (Throwable e) {
			Ut.logCommonE("没有加入vk sdk...");
			// the newer VK ID SDK alone still serves login (VkLoginImplV2)
			hasLibs = loginSupported;
		}

		return hasLibs;
	}

	@Override
	public void release() {
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
		Ut.logCommonI("VkEntry", "doOnActivityResult vk");
		if (isUseLogin() || isUseSocial()) {
			if (hasLibs()) {
				// The flag is cleared before the result is handled, so a later result goes to the
				// caller's callback. In this branch the caller's callback is not invoked; only the
				// result code reaches the social method.
				if (socialPending) {
					socialPending = false;
					Ut.logCommonI("使用vk社交功能时vk登录回调");
					loginImpl.onLoginResult(requestCode, resultCode, data, new ResultCallback() {
						@Override
						public void onCallback(int what, String message, ThirdParams result) {
							callVKSocialMethod(what);
						}
					});
				} else {
					Ut.logCommonI("vk登录回调");
					loginImpl.onLoginResult(requestCode, resultCode, data, callback);
				}
			}
		}

	}

	public void login(Activity ac, String codeChallenge, String codeChallengeMethod) {
		if (isUseLogin() && hasLibs() && null != loginImpl) {
			ThirdParams extras = new ThirdParams();
			extras.put("codeChallenge", codeChallenge);
			extras.put("codeChallengeMethod", codeChallengeMethod);
			loginImpl.login(ac, extras, null);
		}
	}

	public void logout() {
		if (isUseLogin() && hasLibs() && null != loginImpl) {
			loginImpl.logout();
		}
	}

	/**
	 * Static and shared across callers; set while a share or join waits for a VK login.
	 */
	public static boolean socialPending = false;

	public void shareToVK(Activity activity,ShareContent shareContent,ResultCallback callback) {
		if (isUseSocial() && hasLibs()) {
			socialImpl.shareToVK(activity,shareContent,callback);
			// Set from VkSocialImpl's static flags after the call returns, so the next activity
			// result is treated as the login step of this share.
			socialPending = VkSocialImpl.shareAfterLogin || VkSocialImpl.joinAfterLogin;
		}
	}

	public void joinGroup(Activity activity, Integer groupId,String groupUrl,ResultCallback callback) {
		if (isUseSocial() && hasLibs()) {
			socialImpl.joinGroup(activity,groupId,groupUrl,callback);
			socialPending = VkSocialImpl.shareAfterLogin || VkSocialImpl.joinAfterLogin;
		}
	}

	public void callVKSocialMethod(int what) {
		if (isUseSocial() && hasLibs()) {
			socialImpl.callSocialMethod(what);
		}
	}

	public boolean isUseLogin() {
		if (sdkInfo == null) return false;
		// Login needs a found login library plus the enabled and loginEnabled flags; with sdkInfo
		// null it returns false before any cast.
		return loginSupported && sdkInfo.enabled && ((VkSdkInfo) sdkInfo).loginEnabled;
	}

	public boolean isUseSocial() {
		if (sdkInfo == null) return false;
		return socialSupported && sdkInfo.enabled && ((VkSdkInfo) sdkInfo).socialEnabled;
	}
	public long loginUserId;
	public String loginToken;

	public ILogin createLoginImpl() {
		ILogin mLoginImpl;
		try {
			Class.forName("com.vk.id.VKID");
			// VK ID is tried first, so when both SDKs are packaged V2 wins. A missing class raises
			// ClassNotFoundException, which is caught to fall back to the next option.
			mLoginImpl = new VkLoginImplV2();
		} catch (Exception e) {
			Ut.logBaseW("不是新 VK SDK");
			try {
				Class.forName("com.vk.sdk.VKSdk");
				mLoginImpl = new VkLoginImplV1();
			} catch (Exception t) {
				//V1、V2 版本都没有
				Ut.logBaseW("也不是旧 VK SDK");
				mLoginImpl = new VKNoImpl();
			}
		}

		return mLoginImpl;
	}




}
