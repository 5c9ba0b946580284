// Stand-in for Firebase App Check: with a provider installed it issues a token for the default
// FirebaseApp's package (base64 of {"app":package,"exp":millis}, valid one hour, cached until then);
// without one, or without FirebaseApp, the token task fails.
package com.google.firebase.appcheck;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

public class FirebaseAppCheck {
    private static FirebaseAppCheck sInstance;
    private AppCheckProviderFactory factory;
    private AppCheckToken cached;

    public static synchronized FirebaseAppCheck getInstance() {
        FirebaseApp.getInstance();
        if (sInstance == null) {
            sInstance = new FirebaseAppCheck();
        }
        return sInstance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
    }

    public Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        if (factory == null) {
            return Tasks.forException(new IllegalStateException("no App Check provider installed"));
        }
        long now = System.currentTimeMillis();
        if (forceRefresh || cached == null || cached.getExpireTimeMillis() <= now) {
            try {
                long exp = now + 3600000L;
                String app = FirebaseApp.getInstance().getApplicationContext().getPackageName();
                String json = new JSONObject().put("app", app).put("exp", exp).toString();
                cached = new AppCheckToken(Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP), exp);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(cached);
    }
}
