/*
 * Gathers device and tracking identifiers for the plugin framework and returns them through
 * SsjjHaiWaiListener callbacks. One shared instance keeps the OS version, advertising id, afUid,
 * firebase token and app instance id in fields, so later calls reuse values that are already
 * filled instead of fetching them again. collectSdkData runs on a new thread. It calls
 * fetchAdvertisingInfo when either ad value is empty, can also ask GoogleEntry for firebase data,
 * and then waits on a CountDownLatch for at most three seconds before reporting whatever the
 * fields hold. fetchAdvertisingInfo can also be called on its own to get gaid, afuid, SDK version,
 * language and device id.
 */
package com.welvaren.base.plugin.base.extension.data;

import android.content.Context;
import android.os.Build;

import com.welvaren.base.plugin.base.Language;
import com.welvaren.base.plugin.base.Version;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.third.af.AppsFlyerEntry;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.utils.Ut;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 插件化框架中的数据收集类
 */
public class SdkInfoCollector {
    private static final String TAG = "SdkInfoManager";
    /**
     * These cached values start empty, and an empty value is what makes collectSdkData fetch
     * again. They are written from callback threads, not only from the caller's thread.
     */
    private String osVersion = "";
    private String advertisingId = "";
    private String afUid = "";
    private String firebaseToken = "";
    private String appInstanceId = "";

    /**
     * This field is volatile so that the double-checked locking in getInstance cannot hand another
     * thread a reference to a partly constructed instance.
     */
    private static volatile SdkInfoCollector instance = null;

    public static SdkInfoCollector getInstance() {
        if (instance == null) {
            synchronized (SdkInfoCollector.class) {
                if (instance == null) {
                    instance = new SdkInfoCollector();
                }
            }
        }
        return instance;
    }
    /**
     * 获取广告id
     */
    public void fetchAdvertisingInfo(final Context context, SsjjHaiWaiListener callback) {
        // The device id arrives asynchronously. The ad fields are refreshed inside this callback,
        // so they change even when the result is reported as a failure.
        AppInfo.getInstance().getUidAndUpdateDeviceId(context, new AppInfo.DeviceIdCallback(){
            @Override
            public void onFinish(String did) {
                SsjjHaiWaiParams dataParam = new SsjjHaiWaiParams();
                advertisingId = AppInfo.getInstance().getAdvertisingId();
                afUid = AppsFlyerEntry.getInstance().getAfUid(context);
                dataParam.add("gaid", advertisingId);
                dataParam.add("afuid", afUid);
                dataParam.add("sdkVersion", Version.getPlatSdkVersion());
                dataParam.add("spec_lang", Language.getCurrentSpecLang());
                // Success depends only on the device id. An empty did gives code 1 and an empty
                // params object, even if gaid and afuid were found and cached.
                if (!Ut.isStringEmpty(did)) {
                    dataParam.add("did", did);
                    if (callback != null) {
                        callback.onCallback(0, "获取成功", dataParam);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(1, "获取失败", new SsjjHaiWaiParams());
                    }
                }
            }
        });
    }

    /**
     * 获取系统版本、gaid、afuid及firebase数据
     */
    public synchronized void collectSdkData(final Context context, SsjjHaiWaiParams params, SsjjHaiWaiListener callback) {
        // Build.VERSION.RELEASE is read on the first call and kept for every later call.
        if (Ut.isStringEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        String extraDataType = params.get("hw_param_extra_data_type");
        boolean enableFirebase = false;
        CountDownLatch latch;
        // The latch count equals the number of sources to wait for: 1 for the ad ids, or 2 when
        // hw_param_extra_data_type is "firebase" in any letter case. For example, "FireBase" gives
        // a count of 2, while a missing value gives 1.
        if (Ut.isStringEmpty(extraDataType) || !"firebase".equalsIgnoreCase(extraDataType)) {
            latch = new CountDownLatch(1);
        }else {
            latch = new CountDownLatch(2);
            enableFirebase = true;
        }
        final CountDownLatch finalLatch = latch;
        final boolean finalEnableFirebase = enableFirebase;
        //启动线程获取gaid、afuid及firebase数据
        new Thread(new Runnable() {

            @Override
            public void run() {
                // When both ad values are already cached, no fetch is made. Counting down here
                // still keeps the latch total matched to the number of sources.
                if (!Ut.isStringEmpty(advertisingId) && !Ut.isStringEmpty(afUid)) {
                    Ut.logBaseI(TAG, "gaid和afuid不为空，直接返回");
                    finalLatch.countDown();
                } else {
                    try {
                        Ut.logBaseI(TAG, "gaid或afuid为空，尝试获取");
                        // fetchAdvertisingInfo updates advertisingId and afUid itself, so this
                        // listener only releases the latch, whatever the result code is.
                        fetchAdvertisingInfo(context, new SsjjHaiWaiListener() {

                            @Override
                            public void onCallback(int resultCode, String msg, SsjjHaiWaiParams params) {
                                finalLatch.countDown();
                            }
                        });
                    } catch (Exception e) {
                        // Counting down when a synchronous exception is thrown means await does
                        // not sit out the full timeout for a callback that will never come.
                        finalLatch.countDown();
                        Ut.logBaseException(TAG, e);
                    }
                }
                if (finalEnableFirebase) {
                    Ut.logBaseI(TAG, "获取firebase数据");
                    if (!Ut.isStringEmpty(firebaseToken) && !Ut.isStringEmpty(appInstanceId)) {
                        Ut.logBaseI(TAG, "firebaseToken和appInstanceId不为空，直接返回");
                        finalLatch.countDown();
                    } else {
                        try {
                            Ut.logBaseI(TAG, "firebaseToken或appInstanceId为空，尝试获取");
                            GoogleEntry.getInstance().getFirebaseData(new ResultCallback() {
                                @Override
                                public void onCallback(int retCode, String msg, ThirdParams ret) {
                                    // Only a zero retCode overwrites the cached firebase values.
                                    // On failure the old values stay, and the latch is still
                                    // released.
                                    if (retCode == 0) {
                                        firebaseToken = ret.get("firebaseToken");
                                        appInstanceId = ret.get("appInstanceId");
                                    }
                                    //通知get线程可以返回了
                                    finalLatch.countDown();
                                }
                            });
                        } catch (Exception e) {
                            finalLatch.countDown();
                            Ut.logBaseException(TAG, e);
                        }
                    }
                } else {
                    Ut.logBaseI(TAG, "不需要获取firebase数据");
                }
                try {
                    //阻塞等待回调，最多3秒
                    finalLatch.await(3, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Ut.logBaseException(TAG, e);
                }
                // The boolean returned by await is not checked, so a timeout and a full countdown
                // lead to the same report: code 0 with the fields as they stand at that moment,
                // which may still be empty.
                if (callback != null) {
                    Ut.logBaseI(TAG, "get sdk data successful");
                    SsjjHaiWaiParams ret = new SsjjHaiWaiParams();
                    ret.add("hw_param_osVersion", osVersion);
                    ret.add("hw_param_advertisingId", advertisingId);
                    ret.add("hw_param_afuid", afUid);
                    ret.add("hw_param_firebaseToken", firebaseToken);
                    ret.add("hw_param_appInstanceId", appInstanceId);
                    callback.onCallback(0, "successful", ret);
                }
            }
        }).start();
    }
}
