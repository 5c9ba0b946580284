/*
 * Bridges a Huawei sign-in through the shared third-party SDK factory into this module's
 * ResultCallback contract. Only login() does any work: it starts the factory login, then turns a
 * zero code from the factory's callback into result code 0 carrying the auth code. Any other code
 * or failure becomes result code 1 plus an error report.
 */
package com.welvaren.third.huawei.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkCallback;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkFactory;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkParams;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkType;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.report.ReportManager;

public class HuaWeiLoginImpl implements ILogin {
    public boolean invoke(String feature, ThirdParams data, ResultCallback callback) {
        return false;
    }

    @Override
    public boolean hasLib() {
        return false;
    }

    @Override
    public boolean init(Context context, ThirdParams data, ResultCallback callback) {
        return false;
    }

    @Override
    public void login(Activity activity, ThirdParams data, final ResultCallback callback) {
        try {
            Ut.logCommonI("进行华为登录");
            FNThirdSdkParams fnThirdSdkParams=new FNThirdSdkParams();
            // The factory reports back through this anonymous callback; the log line after this
            // call runs as soon as the factory's login returns, which need not be after onCallback
            // has run.
            FNThirdSdkFactory.getInstance().login(activity, FNThirdSdkType.HUAWEI, fnThirdSdkParams, new FNThirdSdkCallback() {
                @Override
                public void onCallback(int code, String msg, FNThirdSdkParams data) {
                    if(code==0){
                        try {
                            String authCode=data.get("authCode");
                            Ut.logCommonI("华为登录成功");
                            ThirdParams result=new ThirdParams();
                            // The auth code read under "authCode" is handed to callers under the
                            // key "huaWeiToken"; if the factory passes null data, get throws and
                            // the catch below turns this into a failure.
                            result.put("huaWeiToken",authCode);
                            if (callback != null){
                                callback.onCallback(0, "huawei login success", result);
                            }
                        }catch (Exception e){
                            Ut.logCommonException(e);
                            if (callback != null){
                                callback.onCallback(1, "huawei login failed", new ThirdParams());
                            }
                            // Both failure paths inside the factory callback report the same error
                            // id, carrying either the exception message or the factory's msg.
                            ReportManager.getInstance().reportError(203019,e.getMessage());
                        }
                    }else{
                        if (callback != null){
                            callback.onCallback(1, "huawei login failed", new ThirdParams());
                        }
                        ReportManager.getInstance().reportError(203019,msg);
                    }
                }
            });
            Ut.logCommonI("执行华为登录结束");
        }catch (Throwable e){
            Ut.logCommonException(e);
            if (callback != null){
                // Unlike the failures inside the factory callback, this path passes null rather
                // than an empty ThirdParams, so callers reading the result must handle both.
                callback.onCallback(1, "huawei login failed", null);
            }
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {

    }
}
