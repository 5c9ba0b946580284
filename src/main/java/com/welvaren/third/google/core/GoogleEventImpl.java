/*
 * Adapts Firebase Analytics to the SDK's event interface: init and logEvent hand their work to the
 * FirebaseManager singleton, and logPurchaseEvent builds a purchase event from a price string and
 * sends it through logEvent. hasLib checks at runtime that the analytics class is on the
 * classpath, so callers can test for the library before using it. invoke handles no API names and
 * always returns false.
 */
package com.welvaren.third.google.core;

import android.app.Activity;
import android.content.Context;

import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.af.AppsFlyerEntry;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.IEvent;
import com.welvaren.utils.Ut;

public class GoogleEventImpl implements IEvent {

	@Override
	public boolean init(Context context , ThirdParams args , ResultCallback callback) {
		return FirebaseManager.getInstance().initAnalytics(context);
	}

	@Override
	public boolean hasLib() {
		try {
			Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
			return true;
		} catch (ClassNotFoundException e) {
			Ut.logCommonException(e);
		}
		return false;
	}
	
	public boolean invoke(String apiName, ThirdParams args, ResultCallback callback) {
		return false;
	}

	@Override
	public void logPurchaseEvent(Context context, String price, String currency) {
		Ut.logCommonI("GoogleEventImpl", "进行Firebase充值打点...");
		try {
			ThirdParams params = new ThirdParams();
			// The parsed price goes in under both value and price, and the currency comes from the
			// AppsFlyer entry rather than from the currency argument; any exception while building
			// or sending is only logged.
			params.put("value", Double.valueOf(Ut.parseDouble(price)));
			params.put("currency", AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode());
			params.put("price", Double.valueOf(Ut.parseDouble(price)));
			logEvent(context, "Purchase", params);
		} catch (Exception e) {
			Ut.logCommonException(e);
		}
	}

	@Override
	public void logEvent(Context context, String event, ThirdParams params) {
		FirebaseManager.getInstance().logEvent(context, event, params);
	}

	public void initFireBasePredict(Activity activity) {
		FirebaseManager.getInstance().initPredict(activity);
	}

	public void setConsentMode(boolean isGranted) {
		FirebaseManager.getInstance().setConsentMode(isGranted);
	}

	public void getFirebaseData(ResultCallback callback) {
		FirebaseManager.getInstance().getFirebaseData(callback);
	}
}
