/*
 * Singleton wrapper for Twitter login: login is usable only when sdkInfo is set and both its
 * enabled and loginEnabled flags are true. getTokens passes a verifier straight to
 * TwitterLoginImpl. hasLibs reports true without probing the classpath, and init only logs an
 * error when no sdkInfo was configured.
 */
package com.welvaren.third.twitter;

import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.twitter.core.TwitterLoginImpl;
import com.welvaren.utils.Ut;

/**
 * Twitter SDK
 */
public class TwitterEntry extends BaseThirdSdk {

	private final ILogin loginImpl = new TwitterLoginImpl();

	private static TwitterEntry instance;

	public static TwitterEntry getInstance() {
		if (instance == null) {
			synchronized (TwitterEntry.class) {
				if (instance == null) {
					instance = new TwitterEntry();
				}
			}
		}
		return instance;
	}

	private TwitterEntry() {

	}


	@Override
	public void init(Context context) {
		if (sdkInfo == null) {
			Ut.logCommonE("TwitterEntry","请检查第三方SDK清单是否有加入Twitter SDK");
		}
	}

	@Override
	public void release() {

	}

	public ThirdParams getTokens(String verifier) {
		// The cast always holds because the field is created as a TwitterLoginImpl; isUseLogin is
		// not checked here.
		return ((TwitterLoginImpl) loginImpl).getTokens(verifier);
	}

	@Override
	public boolean hasLibs() {
		return true;
	}

	public boolean isUseLogin() {
		if (sdkInfo == null) return false;
		return sdkInfo.enabled && ((TwitterSdkInfo) sdkInfo).loginEnabled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {

	}
}
