/*
 * Singleton gate in front of the TikTok event implementation: each public logging method first
 * checks isUseEvent and only then forwards to TikTokEventImpl. isUseEvent needs the TikTok library
 * on the classpath, a non-null sdkInfo, and both its enabled and eventEnabled flags. initEvent is
 * the only path that initializes and starts the underlying SDK, so it must run before events are
 * tracked; init, release and onActivityResult do nothing here.
 */
package com.welvaren.third.tiktok;

import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.base.interfaces.IEvent;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.tiktok.core.TikTokEventImpl;
import com.welvaren.utils.Ut;

public class TikTokEntry extends BaseThirdSdk {


	private final IEvent eventImpl = new TikTokEventImpl();

	/**
	 * Computed once at construction. It depends on eventImpl being declared above it: field
	 * initializers run in order, so with the order swapped hasLibs would see a null eventImpl and
	 * this would stay false for the object's life.
	 */
	private final boolean libLoaded = hasLibs();

	private static TikTokEntry instance;

	/**
	 * Lazily creates the single shared instance; later calls return the same object.
	 */
	public static TikTokEntry getInstance() {
		if (instance == null) {
			synchronized (TikTokEntry.class) {
				if (instance == null) {
					instance = new TikTokEntry();
				}
			}
		}
		return instance;
	}

	private TikTokEntry() {

	}

	@Override
	public boolean hasLibs() {
		return eventImpl != null && eventImpl.hasLib();
	}


	public void initEvent(Context context) {
		if (isUseEvent()) {
			// Init receives no params or callback. Its boolean only selects which log line is
			// written, and a failure is not retried.
			boolean ok = eventImpl != null && eventImpl.init(context, null, null);
			if (ok) {
				Ut.logCommonI("TikTokEntry","tiktok 初始化成功");
			} else {
				Ut.logCommonI("TikTokEntry","tiktok 初始化失败");
			}

		}
	}


	public boolean isUseEvent() {
		boolean use = false;
		if (null == sdkInfo) {
			use = false;
		} else {
			// The && short-circuits, so when the library is absent the result is false without the
			// cast of sdkInfo to TikTokSdkInfo being evaluated.
			use = libLoaded && sdkInfo.enabled && ((TikTokSdkInfo) sdkInfo).eventEnabled;
		}
		return use;
	}

	public void login() {
		if (isUseEvent()) {
			Ut.logBaseI("TikTokEntry","打点TT登录事件");
			((TikTokEventImpl) eventImpl).login();
		}
	}

	public void install(){
		if (isUseEvent()) {
			Ut.logBaseI("TikTokEntry","打点TT安装事件");
			((TikTokEventImpl) eventImpl).logInstall();
		}
	}

	public void launch(){
		if (isUseEvent()) {
			Ut.logBaseI("TikTokEntry","打点TT launch事件");
			((TikTokEventImpl) eventImpl).logLaunch();
		}
	}

	public void logPurchaseEvent(Context context, String amount, String order) {
		if (isUseEvent()) {
			Ut.logBaseI("TikTokEntry","打点TT充值："+amount+","+order);
			eventImpl.logPurchaseEvent(context, amount, order);
		}
	}

	public void logEvent(Context context, String eventName, ThirdParams params) {
		if (isUseEvent()) {
			Ut.logBaseI("TikTokEntry","打点TT 普通："+eventName);
			eventImpl.logEvent(context, eventName, params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {

	}

	@Override
	public void init(Context context) {

	}

	@Override
	public void release() {

	}



	public void logCreateRole(String roleID, String roleName) {
		if (eventImpl != null && isUseEvent()) {
			((TikTokEventImpl) eventImpl).logCreateRole(roleID, roleName);
		}
	}


	public void logRegister() {
		if (eventImpl != null && isUseEvent()) {
			((TikTokEventImpl) eventImpl).logRegister();
		}
	}


	public void logout() {
		if (eventImpl != null && isUseEvent()) {
			((TikTokEventImpl) eventImpl).logout();
		}
	}


	public void setCustomerUserIdentify(String uid, String username, String serverId, String party) {
		if (eventImpl != null && isUseEvent()) {
			((TikTokEventImpl) eventImpl).setCustomerUserIdentify(uid, username, serverId, party);
		}
	}
}
