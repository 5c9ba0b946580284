/*
 * Drives VK login through the VK ID library without a compile-time link to it. init starts VKID by
 * reflection. login launches VkLoginActivity with optional code-challenge values under request
 * code 1001. The host must forward its activity results to onLoginResult, which unpacks the
 * returned intent's extras into a ThirdParams for the callback and ignores other request codes.
 * hasLib checks for the VKID class, while logout and invoke do nothing.
 */
package com.welvaren.third.vk.core.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.vk.core.VkLoginActivity;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.report.ReportManager;
import com.welvaren.utils.common.log.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VkLoginImplV2 implements ILogin {
    @Override
    public boolean init(Context application, ThirdParams thirdConfig, ResultCallback callback) {
        boolean result = false;
        try {
            DebugLog.logBaseInfo("进行vk初始化");
            // VKID is initialized by reflection so the library stays optional
            Class<?> clazz = Class.forName("com.vk.id.VKID");
            // VKID exposes init through its Kotlin companion object, so the static Companion field
            // is read and init(Context) is called on that instance.
            Field field = clazz.getField("Companion");
            Object companion = field.get(null);
            Method method = companion.getClass().getMethod("init", Context.class);
            method.invoke(companion, application);
            // result stays false on any failure, including a missing library; the throwable is
            // only printed.
            result = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    @Override
    public void login(Activity activity, ThirdParams data, ResultCallback callback) {
        // Both values are optional and are forwarded under vk-prefixed keys only when present.
        String codeChallengeMethod = data.get("codeChallengeMethod");
        String codeChallenge = data.get("codeChallenge");

        Intent intent = new Intent(activity, VkLoginActivity.class);
        if(codeChallengeMethod != null) {
            intent.putExtra("vkCodeChallengeMethod",codeChallengeMethod);
        }
        if(codeChallenge != null) {
            intent.putExtra("vkCodeChallenge",codeChallenge);
        }
        // 1001 must match the check in onLoginResult, or the result is never turned into a
        // callback.
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void logout() {
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        if (requestCode == 1001) {
            try {
                // Any other result code, including a cancelled login, goes down the failure path.
                if(resultCode == Activity.RESULT_OK) {

                    Ut.logBaseI("登录成功");
                    if(callback != null) {
                        ThirdParams result = new ThirdParams();
                        // getStringExtra yields null for any extra the activity did not set.
                        result.put("vkLoginToken", data.getStringExtra("vkLoginToken"));
                        result.put("vkUserId", data.getStringExtra("vkUserId"));
                        result.put("VK_AUTH_CODE", data.getStringExtra("VK_AUTH_CODE"));
                        result.put("VK_AUTH_DEVICE_ID", data.getStringExtra("VK_AUTH_DEVICE_ID"));
                        result.put("vkCodeChallenge", data.getStringExtra("vkCodeChallenge"));
                        result.put("vkAuthState", data.getStringExtra("vkAuthState"));
                        callback.onCallback(0, "vk login successful", result);
                    }
                }else{
                    Ut.logBaseI("登录失败");
                    // This fallback applies only when no intent came back; an intent without
                    // vkErrorMsg makes errorMsg null.
                    String errorMsg = "未知错误";
                    if(data != null){
                        errorMsg = data.getStringExtra("vkErrorMsg");
                    }
                    if(callback != null) {
                        callback.onCallback(1, errorMsg, null);
                    }
                    Ut.logCommonE("VkLoginImpl", "vk login error:" + errorMsg);
                    ReportManager.getInstance().reportError(203016, " error message:" + errorMsg);
                }
            } catch (Exception e) {
                if (callback != null)
                    callback.onCallback(1, "vk login exception: " + e.getMessage(), null);
                Ut.logCommonE("VkLoginImpl", "vk login exception:" + e.getMessage());

                ReportManager.getInstance().reportError(203016, "vk login exception:" + e.getMessage());
            }
        }else{
            // Other request codes are only logged, and the callback is not called for them.
            Ut.logBaseI("登录时间id："+requestCode);
        }
    }

    @Override
    public boolean hasLib() {
        try {
            // Same check as in VkLoginImplV1, but for the VKID entry class used by init.
            Class.forName("com.vk.id.VKID");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonI("VkLoginImpl", "vk login lib is not exist");
            return false;
        }
    }

    public boolean invoke(String methodName, ThirdParams data, ResultCallback callback) {
        // No extra methods are supported; this always returns false.
        return false;
    }
}
