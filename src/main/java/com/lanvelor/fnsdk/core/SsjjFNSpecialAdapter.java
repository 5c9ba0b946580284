package com.lanvelor.fnsdk.core;

import android.app.Activity;

/**
 * The special adapter: the platform's own API names (hw_api_*). SsjjFNSDK creates the
 * platform's subclass by name and hands it every name the channel adapter does not take.
 */
public abstract class SsjjFNSpecialAdapter {
    protected Activity mActivity;
    protected SsjjFNAdapter mAdapter;

    public void init(Activity activity, SsjjFNAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    public abstract boolean isSurportApi(String funcName);

    public abstract void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener);
}
