/*
 * Wraps the IronSource SDK's rewarded video ads behind the IPurchase interface. init reads an app
 * key stored under the name com.welvaren.ironsource.appkey, starts the SDK with it, and on success
 * sets the initialized flag and keeps the Activity. onResume and onPause use that shared state and
 * forward to the SDK only after a successful init. showRewardedVideoAd registers a listener and
 * then shows an ad if one is loaded. Its callback gets code 0 with the placement's reward details,
 * or code 1 when showing fails or no ad is ready.
 */
package com.welvaren.third.ironsource.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.welvaren.third.base.interfaces.IPurchase;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.utils.Ut;

import java.util.HashMap;
import java.util.Map;

public class IronsourceAdImpl implements IPurchase {
    // 广告是否初始化
    private boolean initialized = false;

    /**
     * Set by init from its context and read by onResume and onPause; stays null until init runs.
     */
    private Activity activity = null;

    @Override
    public boolean init(Context context, ThirdParams data, ResultCallback callback) {
        // The cast runs outside the try block, so a Context that is not an Activity throws
        // ClassCastException out of init instead of returning false.
        activity = (Activity) context;
        String appKey = Ut.getMetaDataString(context, "com.welvaren.ironsource.appkey");
        // A null or empty key skips the SDK call and leaves initialized false, so lifecycle
        // forwarding stays off.
        if (!TextUtils.isEmpty(appKey)) {
            try {
                IronSource.init(activity, appKey);
                initialized = true;
            } catch (Throwable e) {
                Ut.logCommonException("ironsource 初始化异常", e);
            }
        } else {
            Ut.logBaseE("IronsourceAdImpl", "ironsource appkey 为空");
        }
        // True only when IronSource.init returned without throwing.
        return initialized;
    }

    @Override
    public boolean hasLib() {
        try {
            // Loads the SDK entry class by name, so true means the class is present at runtime;
            // only ClassNotFoundException is caught.
            Class.forName("com.ironsource.mediationsdk.IronSource");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonI("IronsourceAdImpl", "ironsource ads lib is not exist");
            return false;
        }
    }

    public boolean isRewardedVideoAvailable() {
        // Asks the SDK directly and does not check initialized.
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * adId is passed to IronSource.showRewardedVideo, which takes a placement name; position is
     * used only inside the listener.
     */
    public void showRewardedVideoAd(final String adId, final String position, final ResultCallback callback) {
        // The listener is set before the show call so that events from this show reach this call's
        // callback and captured adId and position.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onRewardedVideoAdOpened() {
                Ut.logCommonI("IronsourceAdImpl", "打开广告视频");
                Map<String, String> params = new HashMap<>();
                params.put("adid", adId);
                params.put("adcid", "ironsource");
                params.put("adtype", "rewarded_video_ads");
                params.put("position", position);
            }

            /*
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                Ut.logCommonI("IronsourceAdImpl", "关闭广告视频");
            }

            /*
             * Invoked when there is a change in the ad availability status.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Ut.logCommonI("IronsourceAdImpl", "onRewardedVideoAvailabilityChanged :"+available);
            }

            /*
             * Invoked when the video ad starts playing.
             */
            @Override
            public void onRewardedVideoAdStarted() {
                Ut.logCommonI("IronsourceAdImpl", "广告视频开始播放");
            }

            /*
             * Invoked when the video ad finishes playing.
             */
            @Override
            public void onRewardedVideoAdEnded() {
                Ut.logCommonI("IronsourceAdImpl", "视频广告播放结束");
            }

            /*
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Ut.logCommonE("IntegrationHelper", "onRewardedVideoAdShowFailed:" + error.getErrorMessage());
                Ut.logBaseE("IronsourceAdImpl", "视频广告播放失败");
                // Show failure reports code 1 with message failed and null data.
                if (callback != null) {
                    callback.onCallback(1, "failed", null);
                }
            }

            /*
             * Invoked when the end user clicked on the RewardedVideo ad
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Ut.logBaseE("IronsourceAdImpl", "点击视频广告");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // The reward is reported as strings; the numeric placement ID and amount are
                // joined to an empty string, so an amount of 10 becomes "10".
                Ut.logCommonI("IronsourceAdImpl", "发放广告奖励");
                ThirdParams result = new ThirdParams();
                result.put("placementName", placement.getPlacementName());
                result.put("placementId", "" + placement.getPlacementId());
                result.put("rewardName", placement.getRewardName());
                result.put("rewardAmount", "" + placement.getRewardAmount());
                if (callback != null) {
                    callback.onCallback(0, "successful", result);
                }
            }
        });
        // Availability is checked at show time; with no loaded ad, the callback gets code 1 right
        // away and no ad is shown.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(adId);
        } else {
            Ut.logBaseE("IronsourceAdImpl", "广告未加载在完成");
            if (callback != null) {
                callback.onCallback(1, "load ad failed", null);
            }
        }
    }

    public void onResume() {
        // A successful init also sets activity, so both checks pass only after init succeeded.
        if (initialized && activity != null) {
            IronSource.onResume(activity);
        }
    }

    public void onPause() {
        if (initialized && activity != null) {
            IronSource.onPause(activity);
        }
    }

    /**
     * No operations are supported, so this always returns false.
     */
    public boolean invoke(String operateName, ThirdParams userInfo, ResultCallback callback) {
        return false;
    }
}
