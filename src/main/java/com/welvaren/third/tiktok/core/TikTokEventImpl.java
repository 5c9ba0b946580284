/*
 * Translates the entry's calls into TikTok Business SDK events: each log method builds a
 * TTBaseEvent or purchase event and hands it to trackTTEvent, while init configures the SDK and
 * starts tracking. hasLib probes the classpath by reflection so callers can skip everything when
 * the SDK is absent. The purchase currency comes from the AppsFlyer entry's currency code.
 * logEvent can route a guide-completion event back through TikTokEntry under the standard tutorial
 * name.
 */
package com.welvaren.third.tiktok.core;

import android.content.Context;

import com.welvaren.third.af.AppsFlyerEntry;
import com.welvaren.third.base.interfaces.IEvent;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.tiktok.TikTokEntry;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.log.DebugLog;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTContentParams;
import com.tiktok.appevents.contents.TTContentsEvent;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

public class TikTokEventImpl implements IEvent {

	@Override
	public void logPurchaseEvent(Context context, String amount, String orderId) {
		try {
			// amount is the price. For "4.99", the value is 4.99 and the content price is 4.99f.
			// A null or non-numeric string throws, the exception is logged, and no event is sent.
			double price = Double.parseDouble(amount);
			float content_price = Float.parseFloat(amount);
			// Each purchase is sent as one "game" item of quantity 1 whose price equals the total
			// value. The order id is attached as an extra "order" property, and the built event is
			// cast to TTContentsEvent before tracking.
			TTContentsEvent purchaseEvent = (TTContentsEvent) TTPurchaseEvent.newBuilder()
					.setCurrency(getCurrency())
					.setValue(price)
					.setContents(
							TTContentParams.newBuilder()
									.setContentCategory("game")
									.setPrice(content_price)
									.setQuantity(1)
									.build()
					)
					.setContentType("inapp")
					.addProperty("order", orderId)
					.build();
			TikTokBusinessSdk.trackTTEvent(purchaseEvent);
		} catch (Exception e) {
			Ut.logBaseException(e);
		}

	}

	@Override
	public void logEvent(Context context, String eventName, ThirdParams params) {
		// Finish_Guide 转换成标准事件
		if ("Finish_Guide".equalsIgnoreCase(eventName) || "FinishGuide".equalsIgnoreCase(eventName)) {
			Ut.logCommonI("事件转换，Finish_Guide转换成标准事件");
			TikTokEntry.getInstance().logEvent(context, EventName.COMPLETE_TUTORIAL.toString(), params);
		} else {
			TTBaseEvent.Builder builder = TTBaseEvent.newBuilder(eventName);
			// Properties come from both the regular keys and the extra keys, each value read with
			// params.get; a null params sends the event with no properties.
			if (params != null && !params.keys().isEmpty()) {
				for (String mKey : params.keys()) {
					builder.addProperty(mKey, params.get(mKey));
				}
			}
			if (null != params && !params.extraKeys().isEmpty()) {
				for (String mKey : params.extraKeys()) {
					builder.addProperty(mKey, params.get(mKey));
				}
			}
			TikTokBusinessSdk.trackTTEvent(builder.build());
		}

	}

	@Override
	public boolean init(Context context, ThirdParams params, ResultCallback callback) {
		boolean init = false;
		try {
			// The TikTok app id is read from a string resource, while the SDK's own app id is set
			// to the package name; the config is built on the application context.
			String tiktokKey = Ut.getResString(context, "ssjj_tiktok_app_id");
			TikTokBusinessSdk.TTConfig config = new TikTokBusinessSdk
					.TTConfig(context.getApplicationContext())
					.setAppId(context.getPackageName())
					.setTTAppId(tiktokKey)
					.setLogLevel(TikTokBusinessSdk.LogLevel.INFO);

			if (Ut.isOpenThirdEventSdkDebugMode()) {
				Ut.logCommonI("打开TT测试模式");
				config.openDebugMode();
			}

			// Tracking starts only after initializeSdk returns; an exception from either step is
			// logged and makes the method return false.
			TikTokBusinessSdk.initializeSdk(config);
			Ut.logBaseI("TT初始化成功");
			TikTokBusinessSdk.startTrack();
			init = true;
		} catch (Exception e) {
			init = false;
			Ut.logBaseException(e);
		}

		return init;
	}

	@Override
	public boolean hasLib() {

		boolean hasLib = false;
		try {
			// Loading the class by name succeeds only when the TikTok SDK is packaged; otherwise
			// the ClassNotFoundException is caught and false is returned.
			Class.forName("com.tiktok.TikTokBusinessSdk");
			hasLib = true;
		} catch (Exception e) {
			Ut.logBaseW("没有tiktok类库");
			hasLib = false;
		}

		return hasLib;
	}

	public void login() {
		TTBaseEvent event = TTBaseEvent.newBuilder(EventName.LOGIN.toString()).build();
		TikTokBusinessSdk.trackTTEvent(event);
	}

	public void logInstall(){
		TTBaseEvent event = TTBaseEvent.newBuilder(EventName.INSTALL_APP.toString()).build();
		TikTokBusinessSdk.trackTTEvent(event);
	}

	public void logLaunch(){
		TTBaseEvent event = TTBaseEvent.newBuilder(EventName.LAUNCH_APP.toString()).build();
		TikTokBusinessSdk.trackTTEvent(event);
	}

	public void logCreateRole(String roleID, String roleName) {
		TTBaseEvent event = TTBaseEvent.newBuilder(EventName.CREATE_ROLE.toString())
				.addProperty("role_id", roleID)
				.addProperty("role_name", roleName)
				.build();
		TikTokBusinessSdk.trackTTEvent(event);
	}

	public void logRegister() {
		TTBaseEvent event = TTBaseEvent.newBuilder(EventName.REGISTRATION.toString()).build();
		TikTokBusinessSdk.trackTTEvent(event);
	}

	public void logout() {
		TikTokBusinessSdk.logout();
	}

	public void setCustomerUserIdentify(String uid, String username, String serverId, String party) {
		DebugLog.logCommonInfo("setCustomerUserIdentify：" + uid + ",userName:" + username);
		// The previous identity is cleared before identifying. Each field that Ut.isStringEmpty
		// reports as empty is replaced by the placeholder "uk".
		TikTokBusinessSdk.logout();
		// 用户标识
		TikTokBusinessSdk.identify(
				Ut.isStringEmpty(uid) ? "uk" : uid,
				Ut.isStringEmpty(username) ? "uk" : username,
				Ut.isStringEmpty(serverId) ? "uk" : serverId,
				Ut.isStringEmpty(party) ? "uk" : party);
	}

	private TTContentsEventConstants.Currency getCurrency() {
		// The currency code is read again for each comparison. Matching ignores case, so "krw"
		// selects KRW; any code outside USD, KRW, JPY, TWD and HKD, including null, falls back to
		// USD.
		if ("USD".equalsIgnoreCase(AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode())) {
			return TTContentsEventConstants.Currency.USD;
		} else if ("KRW".equalsIgnoreCase(AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode())) {
			return TTContentsEventConstants.Currency.KRW;
		} else if ("JPY".equalsIgnoreCase(AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode())) {
			return TTContentsEventConstants.Currency.JPY;
		} else if ("TWD".equalsIgnoreCase(AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode())) {
			return TTContentsEventConstants.Currency.TWD;
		} else if ("HKD".equalsIgnoreCase(AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode())) {
			return TTContentsEventConstants.Currency.HKD;
		} else {
			return TTContentsEventConstants.Currency.USD;
		}
	}

	public boolean invoke(String method, ThirdParams params, ResultCallback callback) {
		// Does nothing and reports false for every method name.
		return false;
	}

}
