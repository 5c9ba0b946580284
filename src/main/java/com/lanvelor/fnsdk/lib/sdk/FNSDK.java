/*
 * Converts between the game's FNParam and FNBack types and the core's SsjjFNParams and
 * SsjjFNListener, and forwards every call to the SsjjFNSDK singleton. The activity given to init
 * is kept in a static field and serves both as the target activity and to post each invoke onto
 * its UI thread. Result codes and messages pass through untouched. Only the parameter containers
 * are copied, with nested parameter objects converted recursively in both directions.
 */
package com.lanvelor.fnsdk.lib.sdk;

import android.app.Activity;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

import java.util.Map;

/**
 * The game's facade over the FN core. Keeps the activity given at init; calls run on its UI
 * thread and codes pass through unchanged.
 */
public class FNSDK {
    private static Activity sActivity;

    public static void init(Activity activity, FNBack back) {
        sActivity = activity;
        SsjjFNSDK.getInstance().init(activity, toListener(back));
    }

    public static boolean isSupport(String funcName) {
        return SsjjFNSDK.getInstance().isSurportFunc(funcName);
    }

    public static void invoke(String funcName) {
        invoke(funcName, null, null);
    }

    public static void invoke(String funcName, FNParam param) {
        invoke(funcName, param, null);
    }

    public static void invoke(final String funcName, FNParam param, FNBack back) {
        final SsjjFNParams params = toCoreParams(param);
        final SsjjFNListener listener = toListener(back);
        Runnable call = new Runnable() {
            @Override
            public void run() {
                SsjjFNSDK.getInstance().invoke(sActivity, funcName, params, listener);
            }
        };
        // Before init there is no activity, so the call runs on the caller's thread, and the core
        // drops it unless its adapters already exist.
        if (sActivity != null) {
            sActivity.runOnUiThread(call);
        } else {
            call.run();
        }
    }

    private static SsjjFNParams toCoreParams(FNParam param) {
        SsjjFNParams params = new SsjjFNParams();
        if (param == null) {
            return params;
        }
        // Only map entries are copied; the values themselves are shared by both sides.
        params.map().putAll(param.mStrMap);
        params.mapObj().putAll(param.mObjMap);
        // Nested params (hw_param_invoke_method_params) cross the layer in the core's type.
        for (Map.Entry<String, Object> e : params.mapObj().entrySet()) {
            // Replacing a value through its entry is not a structural change, so it is allowed
            // during iteration. This also converts the nested product FNParam itself.
            if (e.getValue() instanceof FNParam) {
                e.setValue(toCoreParams((FNParam) e.getValue()));
            }
        }
        // The game nests the purchase under param_pay_productinfo; the core reads flat keys.
        Object product = param.getObj("param_pay_productinfo");
        if (product instanceof FNParam) {
            // Keys missing from the product put null under the flat keys.
            params.put("param_pay_money", ((FNParam) product).get("price"));
            params.put("param_pay_orderid", ((FNParam) product).get("callbackInfo"));
        }
        return params;
    }

    private static SsjjFNListener toListener(final FNBack back) {
        if (back == null) {
            // A null back yields a null listener, which the adapters check before answering.
            return null;
        }
        return new SsjjFNListener() {
            @Override
            public void onCallback(int code, String msg, SsjjFNParams params) {
                back.onBack(code, msg, toLibParams(params));
            }
        };
    }

    /** The core's params in the game's type, nested ones (hw_param_invoke_method_result) too. */
    private static FNParam toLibParams(SsjjFNParams params) {
        FNParam param = new FNParam();
        if (params != null) {
            param.mStrMap.putAll(params.map());
            param.mObjMap.putAll(params.mapObj());
            for (Map.Entry<String, Object> e : param.mObjMap.entrySet()) {
                if (e.getValue() instanceof SsjjFNParams) {
                    e.setValue(toLibParams((SsjjFNParams) e.getValue()));
                }
            }
        }
        return param;
    }
}
