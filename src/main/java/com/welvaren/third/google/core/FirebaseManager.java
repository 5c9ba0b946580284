/*
 * Wraps Firebase for the app. init starts the default FirebaseApp, and initAnalytics (also reached
 * through initPredict) then creates the analytics handle. logEvent, setConsentMode and
 * getFirebaseData all need that handle: while it is null they return early or report code 1, so
 * initAnalytics must run first. logEvent converts ThirdParams into a Bundle with toBundle.
 * getFirebaseData chains two async tasks, first the FCM token and then the app instance id, and
 * answers its callback once per path.
 */
package com.welvaren.third.google.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.utils.Ut;

import java.util.EnumMap;
import java.util.Map;

/**
 * Firebase app, analytics events, consent mode and the FCM token / app instance id.
 */
public class FirebaseManager {
    private static final String TAG = "FirebaseManager";
    /**
     * Lazily created by getInstance and shared by every caller, so the analytics handle below is
     * process-wide.
     */
    private static FirebaseManager instance;
    /**
     * Null until initAnalytics succeeds; logEvent, setConsentMode and getFirebaseData each check
     * it before doing anything.
     */
    private FirebaseAnalytics mAnalytics;

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    private FirebaseManager() {
    }

    public boolean init(Context context) {
        try {
            // A null return (the app options could not be loaded) or any thrown exception both
            // count as failure, so callers get only true or false.
            return FirebaseApp.initializeApp(context) != null;
        } catch (Exception e) {
            Ut.logCommonException(TAG, e);
            return false;
        }
    }

    public boolean initAnalytics(Context context) {
        if (!init(context)) {
            return false;
        }
        // Reached only after init returned true, so the analytics handle is never built without a
        // FirebaseApp.
        mAnalytics = FirebaseAnalytics.getInstance(context);
        Ut.logCommonI(TAG, "firebase analytics init");
        return true;
    }

    public void logEvent(Context context, String eventName, ThirdParams params) {
        if (mAnalytics == null) {
            Ut.logCommonE(TAG, "firebase analytics not init, drop event " + eventName);
            return;
        }
        // Events are not queued: any event sent before initAnalytics is dropped with an error log
        // above.
        mAnalytics.logEvent(eventName, toBundle(params));
        Ut.logCommonI(TAG, "Firebase 事件名称：" + eventName);
    }

    public void initPredict(Activity activity) {
        // Only makes sure analytics is set up; the Activity serves as the Context, and the boolean
        // result is discarded.
        initAnalytics(activity);
    }

    public void setConsentMode(boolean isGranted) {
        if (mAnalytics == null) {
            return;
        }
        FirebaseAnalytics.ConsentStatus status = isGranted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // One status is applied to every consent type the SDK defines; for example, isGranted
        // false sets every type to DENIED.
        for (FirebaseAnalytics.ConsentType type : FirebaseAnalytics.ConsentType.values()) {
            consent.put(type, status);
        }
        mAnalytics.setConsent(consent);
    }

    public void getFirebaseData(final ResultCallback callback) {
        if (mAnalytics == null) {
            // The callback must not be null; the caller gets code 1 and an empty ThirdParams
            // without any network call.
            callback.onCallback(1, "firebase not init", new ThirdParams());
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> tokenTask) {
                if (!tokenTask.isSuccessful()) {
                    callback.onCallback(1, "get firebase token failed", new ThirdParams());
                    return;
                }
                // Captured as final so the inner listener can put it into the result after the
                // second task completes.
                final String token = tokenTask.getResult();
                mAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> idTask) {
                        ThirdParams result = new ThirdParams();
                        result.put("firebaseToken", token);
                        // A failed instance-id task does not fail the call: code is still 0 with
                        // appInstanceId "". Only a failed token task yields code 1.
                        result.put("appInstanceId", idTask.isSuccessful() ? idTask.getResult() : "");
                        callback.onCallback(0, "get firebase data successful", result);
                    }
                });
            }
        });
    }

    /**
     * Null params yield an empty Bundle. String params are copied first, so an object param with
     * the same key overwrites that entry.
     */
    private static Bundle toBundle(ThirdParams params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, String> entry : params.getStringParams().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : params.getObjectParams().entrySet()) {
            Object value = entry.getValue();
            // Floats and Doubles become doubles, Integers and Longs become longs, and other
            // non-null values become their text, while null values are skipped. For example, 3 is
            // put with putLong as 3L and 1.5f with putDouble as 1.5.
            if (value instanceof Double || value instanceof Float) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Long || value instanceof Integer) {
                bundle.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value != null) {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }
}
