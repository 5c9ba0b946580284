// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: hands out one token per install
// (kept in the app's preferences); no server is contacted.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            SharedPreferences sp = context.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
            String token = sp.getString("token", null);
            if (token == null) {
                // A local "fcm-" UUID token kept in preferences, unlike FCM, which gets the token
                // from its server.
                token = "fcm-" + UUID.randomUUID();
                sp.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }
}
