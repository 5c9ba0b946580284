package com.welvaren.third.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.huawei.core.HuaWeiLoginImpl;
import com.welvaren.third.huawei.core.HuaWeiPurchaseImpl;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.PurchaseInfo;
import com.welvaren.utils.Ut;

/**
 * Huawei entry. The Huawei SDK is reached through FNThirdSdkFactory, so there is no library probe.
 */
public class HuaWeiEntry extends BaseThirdSdk {

    private static final String TAG = "HuaWeiEntry";

    private static HuaWeiEntry instance;

    private final HuaWeiLoginImpl loginImpl = new HuaWeiLoginImpl();
    private final HuaWeiPurchaseImpl purchaseImpl = new HuaWeiPurchaseImpl();
    private ResultCallback payCallback;
    private final ResultCallback payForwarder = new ResultCallback() {
        @Override
        public void onCallback(int code, String msg, ThirdParams result) {
            if (payCallback != null) {
                payCallback.onCallback(code, msg, result);
            }
        }
    };

    public static HuaWeiEntry getInstance() {
        if (instance == null) {
            synchronized (HuaWeiEntry.class) {
                if (instance == null) {
                    instance = new HuaWeiEntry();
                }
            }
        }
        return instance;
    }

    private HuaWeiEntry() {
    }

    @Override
    public void init(Context context) {
        if (sdkInfo == null) {
            Ut.logCommonE(TAG, "请检查第三方SDK清单是否有加入HuaWei SDK");
        }
    }

    @Override
    public void release() {
    }

    @Override
    public boolean hasLibs() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
    }

    /**
     * Answers a failure when Huawei is not in the SDK list, so a silent login can fall back.
     */
    public void login(Activity activity, ResultCallback callback) {
        if (sdkInfo != null && sdkInfo.enabled) {
            loginImpl.login(activity, new ThirdParams(), callback);
        } else if (callback != null) {
            callback.onCallback(1, "huawei login is not enabled", null);
        }
    }

    /** Where the orders are verified. */
    public void setOrderUrl(String url) {
        purchaseImpl.setOrderUrl(url);
    }

    /** Results of the orders that follow (0 verified and consumed, 1 failed, 2 cancelled). */
    public void setPayListener(Context context, ResultCallback callback) {
        payCallback = callback;
        purchaseImpl.setPayListener(context, payForwarder);
    }

    /** context must be an Activity. */
    public void pay(Context context, PurchaseInfo info) {
        purchaseImpl.pay(context, info);
    }
}
