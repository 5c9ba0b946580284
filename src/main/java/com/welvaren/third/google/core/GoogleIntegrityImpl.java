/*
 * Sets up Firebase App Check with the Play Integrity provider and hands out App Check tokens
 * through a result callback. init must run first: it checks its arguments, starts Firebase through
 * FirebaseManager, and installs the provider factory only when that succeeds. getIntegrityToken
 * then asks for a token asynchronously and answers with code 0 and the token under
 * google_integrity_token, or with code 1 and empty params after reporting the error. hasLib tests
 * for the App Check class at runtime and treats any exception as absence.
 */
package com.welvaren.third.google.core;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.IPurchase;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.report.ReportManager;

/**
 * Google Firebase 鉴权工具类
 * 用于获取 Google App Check Token
 */
public class GoogleIntegrityImpl implements IPurchase {

	@Override
	public boolean init(Context context, ThirdParams args , ResultCallback callback) {
		if (context == null || args == null) {
			Ut.logBaseE("GoogleIntegrityImpl", "GoogleIntegrityImpl init failed: context or params is null");
			return false;
		}
		//先使用Firebase统一的初始化方式
		if (FirebaseManager.getInstance().init(context)) {
			Ut.logBaseI("GoogleIntegrityImpl", "GoogleIntegrityImpl init success, start installAppCheckProviderFactory...");
			// FirebaseAppCheck.getInstance works on the default Firebase app, so the provider is
			// installed only after FirebaseManager.init reports success.
			FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
					PlayIntegrityAppCheckProviderFactory.getInstance());
			return true;
		} else {
			Ut.logBaseE("GoogleIntegrityImpl", "GoogleIntegrityImpl init failed: FirebaseManager init failed");
			return false;
		}
	}

	public boolean invoke(String apiName, ThirdParams args, ResultCallback callback) {
		return false;
	}

	@Override
	public boolean hasLib() {
		try {
			Class.forName("com.google.firebase.appcheck.FirebaseAppCheck");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Passing false to getAppCheckToken reuses a cached token while it is still valid instead of
	 * forcing a refresh; both listeners are added without an executor, so they run on the main
	 * thread.
	 */
	public void getIntegrityToken(Context context, ResultCallback callback) {
		// 获取 App Check Token
		FirebaseAppCheck.getInstance().getAppCheckToken(false)
				.addOnSuccessListener(new OnSuccessListener<AppCheckToken>() {
					@Override
					public void onSuccess(AppCheckToken appCheckToken) {
						String token = appCheckToken.getToken();
						Ut.logBaseI("GoogleIntegrityImpl", "getIntegrityToken success");
						
						if (callback != null) {
							ThirdParams args = new ThirdParams();
							args.put("google_integrity_token", token);
							callback.onCallback(0, "getIntegrityToken success", args);
						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// The failure is reported under id 206007 before the callback check, so it
						// is reported even when the caller passed no callback.
						Ut.logBaseE("GoogleIntegrityImpl", "getIntegrityToken failed: " + e.getMessage());
						//上报鉴权失败
						ReportManager.getInstance().reportError(206007, e.getMessage());
						if (callback != null) {
							callback.onCallback(1, "getIntegrityToken failed", new ThirdParams());
						}
					}
				});
	}

}
