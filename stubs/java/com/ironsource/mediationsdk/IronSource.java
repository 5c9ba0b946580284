/*
 * Stand-in for the IronSource mediation SDK (rewarded video only). init loads one video, which is
 * available once the main looper has run the load; showing it plays at once (opened, started,
 * ended, rewarded, closed) and loads the next one. Showing with nothing loaded fails.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /** Placement names in the order first shown; a placement's id is its place here + 1. */
    private static final List<String> sPlacements = new ArrayList<String>();
    private static boolean sInited;
    private static boolean sLoaded;
    private static RewardedVideoListener sListener;

    public static void init(Activity activity, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey");
        }
        sInited = true;
        load();
    }

    private static void load() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sLoaded = true;
                if (sListener != null) {
                    sListener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return sLoaded;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void showRewardedVideo(final String placementName) {
        final RewardedVideoListener l = sListener;
        if (!sLoaded) {
            if (l != null) {
                l.onRewardedVideoAdShowFailed(new IronSourceError(509, sInited ? "No ads to show" : "not initialized"));
            }
            return;
        }
        sLoaded = false;
        String name = placementName == null || placementName.isEmpty() ? "DefaultRewardedVideo" : placementName;
        if (!sPlacements.contains(name)) {
            sPlacements.add(name);
        }
        final Placement placement = new Placement(sPlacements.indexOf(name) + 1, name, "Virtual Item", 1);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRewardedVideoAvailabilityChanged(false);
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoAdStarted();
                    l.onRewardedVideoAdEnded();
                    l.onRewardedVideoAdRewarded(placement);
                    l.onRewardedVideoAdClosed();
                }
                load();
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
