package com.lanvelor.fnsdk.laya.sdk;

import android.app.Activity;

import com.lanvelor.fnsdk.lib.sdk.FNBack;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

/**
 * LayaAir entry of the FN SDK: init with the game's activity under "activity".
 */
public class FNSDKLaya {
    public static void init(FNParam param, FNBack back) {
        FNSDK.init((Activity) param.getObj("activity"), back);
    }
}
