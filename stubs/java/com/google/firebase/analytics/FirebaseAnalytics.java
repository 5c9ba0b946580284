// Stand-in for Firebase Analytics: records what it receives (readable through recorded());
// nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private final List<String> recorded = new ArrayList<>();
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    private synchronized void record(String line) {
        recorded.add(line);
        Log.i("FirebaseAnalyticsStandIn", line);
    }

    /**
     * Records any name and parameters as given, while Firebase Analytics checks event names and
     * parameter limits and drops or trims events that break them.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                map.put(key, params.get(key));
            }
        }
        record(name + " " + map);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        record("consent " + new TreeMap<>(consentSettings));
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }
}
