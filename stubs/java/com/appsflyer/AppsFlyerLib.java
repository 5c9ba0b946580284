// Stand-in for the AppsFlyer SDK's AppsFlyerLib: records what it receives (readable through
// recorded()) and answers the conversion listener after start(); nothing leaves the device.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<String> recorded = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    private synchronized void record(String line) {
        recorded.add(line);
        Log.i("AppsFlyerStandIn", line);
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = prefs(context);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        record("customerUserId " + id);
    }

    /**
     * Ignored; the SDK turns on its debug logging.
     */
    public void setDebugLog(boolean debug) {
    }

    /**
     * Ignored; the SDK uses it to space out sessions.
     */
    public void setMinTimeBetweenSessions(int seconds) {
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        record("init " + key);
        return this;
    }

    public void setConsentData(AppsFlyerConsent data) {
        record("consent " + data.dataUsage + "," + data.adsPersonalization);
    }

    public void start(Context context) {
        boolean firstLaunch = !prefs(context).contains("uid");
        getAppsFlyerUID(context);
        record("start");
        final AppsFlyerConversionListener l = listener;
        if (l == null) {
            return;
        }
        final boolean ok = devKey != null && !devKey.isEmpty();
        final Map<String, Object> data = new HashMap<>();
        // Every launch is reported as Organic with only af_status and is_first_launch, where the
        // SDK returns its server's attribution fields.
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    l.onConversionDataSuccess(data);
                } else {
                    l.onConversionDataFail("no dev key");
                }
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        record(eventName + " " + (values == null ? "{}" : new TreeMap<>(values).toString()));
    }
}
