/*
 * Single process-wide entry that owns the host activity and two adapters created by class name.
 * init loads the config, builds both adapters and links the special one to the channel one. It
 * then waits for the channel adapter's answer, and only code 1 marks the SDK ready. invoke sends
 * each name to the channel adapter when that adapter claims it, and otherwise to the special
 * adapter. Lifecycle events go to the channel adapter once it exists.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * FN core. Channel names go to the channel adapter, every other name to the special adapter.
 * Both adapters are the platform's classes, created by name at init.
 */
public class SsjjFNSDK {
    private static final String ADAPTER_CLASS = "com.lanvelor.fnsdk.platform.FNAdapter";
    private static final String SPECIAL_ADAPTER_CLASS = "com.lanvelor.fnsdk.platform.FNSpecialAdapter";

    private static SsjjFNSDK sInstance;

    private Activity mActivity;
    private SsjjFNAdapter mAdapter;
    private SsjjFNSpecialAdapter mSpecialAdapter;
    private boolean mInitOk;

    private SsjjFNSDK() {
    }

    public static synchronized SsjjFNSDK getInstance() {
        if (sInstance == null) {
            sInstance = new SsjjFNSDK();
        }
        return sInstance;
    }

    /**
     * Keeps the game's activity and reads the FN config; the host activity calls it first.
     */
    public void onCreate(Activity activity) {
        mActivity = activity;
        FNInfo.load(activity);
    }

    public void init(Activity activity, final SsjjFNListener listener) {
        onCreate(activity);
        // Cleared on every init, so a repeated init is not ready until its own answer arrives, and
        // invoke refuses names meanwhile.
        mInitOk = false;
        SsjjFNAdapter adapter;
        SsjjFNSpecialAdapter specialAdapter;
        try {
            adapter = (SsjjFNAdapter) Class.forName(ADAPTER_CLASS).newInstance();
            specialAdapter = (SsjjFNSpecialAdapter) Class.forName(SPECIAL_ADAPTER_CLASS).newInstance();
        } catch (Throwable e) {
            LogUtil.e("init failed, no platform adapter: " + e);
            if (listener != null) {
                listener.onCallback(-1, "init failed: no platform adapter", new SsjjFNParams());
            }
            return;
        }
        specialAdapter.init(activity, adapter);
        // Stored before the channel adapter's init, so lifecycle forwarding and the adaptCutout
        // exception in invoke work while init is still pending.
        mAdapter = adapter;
        mSpecialAdapter = specialAdapter;
        adapter.init(activity, new SsjjFNListener() {
            @Override
            public void onCallback(int code, String msg, SsjjFNParams params) {
                // Any code other than 1, for example -1 from a failed publisher init, leaves the
                // SDK not ready while the adapters stay set.
                mInitOk = code == 1;
                if (listener != null) {
                    listener.onCallback(code, msg, params);
                }
            }
        });
    }

    /** Nothing is supported until init has succeeded. */
    public boolean isSurportFunc(String funcName) {
        return mInitOk && (mAdapter.isSurportFunc(funcName) || mSpecialAdapter.isSurportApi(funcName));
    }

    public void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
        // the game sets the cutout right after starting init, without waiting for its answer
        if (mAdapter == null || !mInitOk && !"adaptCutout".equals(funcName)) {
            LogUtil.e("invoke before init: " + funcName);
            return;
        }
        // A null activity falls back to the one kept by onCreate, and null params become an empty
        // set, so adapters can read params without null checks.
        if (activity == null) {
            activity = mActivity;
        }
        if (params == null) {
            params = new SsjjFNParams();
        }
        // The channel adapter is asked first. Anything it does not claim, including names neither
        // adapter supports, goes to the special adapter.
        if (mAdapter.isSurportFunc(funcName)) {
            mAdapter.invoke(activity, funcName, params, listener);
        } else {
            mSpecialAdapter.invoke(activity, funcName, params, listener);
        }
    }

    public void setOauthData(Activity activity, String oauthData) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("oauthData", oauthData);
        // Goes through invoke, so before init has succeeded it is dropped with a log line.
        invoke(activity, "setOauthData", params, null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Lifecycle calls made before any adapter exists are ignored. After a failed publisher
        // init they are still forwarded.
        if (mAdapter != null) {
            mAdapter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mAdapter != null) {
            mAdapter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (mAdapter != null) {
            mAdapter.onNewIntent(activity, intent);
        }
    }

    public void onResume(Activity activity) {
        if (mAdapter != null) {
            mAdapter.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mAdapter != null) {
            mAdapter.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (mAdapter != null) {
            mAdapter.onDestroy(activity);
        }
    }
}
