package com.lanvelor.fnsdk.core.log2;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNParams;

/**
 * FN's own custom-event log. No FN log server is part of this app, so events are logged locally.
 */
public class FNLog2Manager {
    private static FNLog2Manager sInstance;

    public static synchronized FNLog2Manager getInstance() {
        if (sInstance == null) {
            sInstance = new FNLog2Manager();
        }
        return sInstance;
    }

    public void logCustomEventAdv(String type, SsjjFNParams params) {
        LogUtil.i("FNLog2", type + " " + (params == null ? "{}" : params.toJson()));
    }
}
