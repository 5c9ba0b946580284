package com.welvaren.utils.business;

import android.content.Context;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.log2.FNLog2Manager;

/**
 * Bridge from the overseas SDK to the FN core's info and custom-event log.
 */
public class FNSDKUtils {

    public static void logFNCustomLogEvent(Context context, String category, String event, String detail) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("event", event);
        params.put("detail", detail);
        FNLog2Manager.getInstance().logCustomEventAdv(category, params);
    }

    // "" when the FN core holds no such value
    public static String getFNInfoValue(String key) {
        String value = FNInfo.getValue(key);
        return value == null ? "" : value;
    }
}
