// Stand-in for the TikTok Business SDK's TikTokBusinessSdk: records what it receives (readable
// through recorded()); nothing leaves the device.
package com.tiktok;

import android.content.Context;
import android.util.Log;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;

public class TikTokBusinessSdk {
    private static final List<String> RECORDED = new ArrayList<>();

    public enum LogLevel { INFO }

    public static class TTConfig {
        final Context context;
        String appId;
        String ttAppId;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            // The level is ignored here, where the TikTok SDK uses it to set how much it logs.
            return this;
        }

        public TTConfig openDebugMode() {
            // Does nothing here, where the TikTok SDK turns on its debug mode.
            return this;
        }
    }

    public static List<String> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    private static void record(String line) {
        synchronized (RECORDED) {
            RECORDED.add(line);
        }
        Log.i("TikTokStandIn", line);
    }

    public static void initializeSdk(TTConfig config) {
        if (config.ttAppId == null || config.ttAppId.isEmpty()) {
            throw new IllegalArgumentException("TikTok app id is empty");
        }
        record("init " + config.appId + " " + config.ttAppId);
    }

    public static void startTrack() {
        record("startTrack");
    }

    public static void trackTTEvent(TTBaseEvent event) {
        // Only kept and logged here, where the TikTok SDK queues the event and sends it to TikTok.
        record(event.toString());
    }

    public static void logout() {
        record("logout");
    }

    public static void identify(String externalId, String externalUserName, String phoneNumber, String email) {
        record("identify " + externalId + "," + externalUserName + "," + phoneNumber + "," + email);
    }
}
