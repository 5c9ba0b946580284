/*
 * Maps each FN channel name onto a Welvaren call and turns Welvaren's results into FN codes, where
 * Welvaren reports success as 0. Login, switch and logout results go through accountListener. Once
 * setCallbackLoginState has stored a listener, every account event reaches it instead of the
 * calling listener. Server, role and level from the log calls are recorded in AppInfo, and init
 * stores Welvaren's device id in FNInfo. Rewarded-video names answer in their own 0/1 codes, voice
 * names are handed to FNVoice, and every activity lifecycle event is forwarded to Welvaren
 * unchanged.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.log2.FNLog2Manager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.net.DialogError;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.Welvaren;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenLogoutListener;
import com.welvaren.net.WelvarenTradeInfo;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The channel adapter: carries the FN channel names onto Welvaren. FN codes: 1 success,
 * -1 failure, -2 cancel, 3 switched, 5 logged out, 2 exit left to the game.
 */
public class FNAdapter extends SsjjFNAdapter {
    /**
     * Each name here is claimed by isSurportFunc, so SsjjFNSDK sends it to this adapter rather
     * than to the special one.
     */
    private static final Set<String> NAMES = new HashSet<String>(Arrays.asList(
            "init", "setCallbackLoginState", "login", "switchUser", "logout", "pay", "showExitDialog",
            "release", "setOauthData", "adaptCutout", "reboot", "checkPermissions",
            "logLoginFinish", "logSelectServer", "logCreateRole", "logRoleLevel", "logEnterGame", "tlogEvent",
            "fnadv_initAD", "fnadv_loadVideoAD", "fnadv_hasLoadedVideo", "fnadv_showVideoAD"));

    /** Told of every account event: login, switch, logout. */
    private SsjjFNListener mLoginStateListener;

    @Override
    public void init(Activity activity, final SsjjFNListener listener) {
        // Welvaren code 0 becomes FN 1 and any other code becomes -1. On code 0, AppInfo's device
        // id is also stored as "hwdeviceId" before the listener is told.
        Welvaren.getInstance().init(activity, new SsjjHaiWaiListener() {
            @Override
            public void onCallback(int code, String msg, SsjjHaiWaiParams params) {
                if (code == 0) {
                    FNInfo.setValue("hwdeviceId", AppInfo.getInstance().getDid());
                }
                answer(listener, code == 0 ? 1 : -1, msg, new SsjjFNParams());
            }
        });
    }

    @Override
    public boolean isSurportFunc(String funcName) {
        return NAMES.contains(funcName) || FNVoice.NAMES.contains(funcName);
    }

    @Override
    public void invoke(final Activity activity, String funcName, SsjjFNParams params, final SsjjFNListener listener) {
        LogUtil.i("FNAdapter invoke " + funcName);
        // Only stores the listener. It gets no answer here but receives every later account event.
        if ("setCallbackLoginState".equals(funcName)) {
            mLoginStateListener = listener;
        } else if ("login".equals(funcName)) {
            // The success code passed in tells login results (1) from switch results (3).
            Welvaren.getInstance().login(activity, new AccountListener(1, listener));
        } else if ("switchUser".equals(funcName)) {
            Welvaren.getInstance().switchUser(activity, new AccountListener(3, listener));
        } else if ("logout".equals(funcName)) {
            Welvaren.getInstance().logout(activity, new WelvarenLogoutListener() {
                @Override
                public void onLogout() {
                    // Logout is reported as 5 through accountListener, so it goes to the state
                    // listener when one is set.
                    answer(accountListener(listener), 5, "logout", new SsjjFNParams());
                }
            });
        } else if ("pay".equals(funcName)) {
            pay(activity, params, listener);
        } else if ("showExitDialog".equals(funcName)) {
            // Welvaren has no exit dialog: the game decides
            answer(listener, 2, "exit", new SsjjFNParams());
        } else if ("release".equals(funcName)) {
            // Answered with 1 as soon as the release call returns, without any result from
            // Welvaren.
            Welvaren.getInstance().release(activity);
            answer(listener, 1, "release", new SsjjFNParams());
        } else if ("setOauthData".equals(funcName)) {
            // Kept in FNInfo values; an absent key stores null.
            FNInfo.setValue("oauthData", params.get("oauthData"));
            answer(listener, 1, "setOauthData", new SsjjFNParams());
        } else if ("adaptCutout".equals(funcName)) {
            // adaptCutout and reboot answer no listener.
            adaptCutout(activity);
        } else if ("reboot".equals(funcName)) {
            reboot(activity);
        } else if ("checkPermissions".equals(funcName)) {
            SsjjHaiWaiParams hwParams = new SsjjHaiWaiParams();
            // Only string parameters are copied into Welvaren's params. The result comes back with
            // Welvaren's own code, untranslated.
            hwParams.toStrMap().putAll(params.map());
            Welvaren.getInstance().checkPermissions(activity, hwParams, passOn(listener));
        } else if ("logLoginFinish".equals(funcName)) {
            // This log name and the ones below answer no listener.
            FNLog2Manager.getInstance().logCustomEventAdv("loginFinish", params);
        } else if ("logSelectServer".equals(funcName)) {
            Welvaren.getInstance().selectServerLog(activity, params.get("serverId"));
        } else if ("logCreateRole".equals(funcName)) {
            Welvaren.getInstance().createRoleLog(activity, params.get("roleId"), params.get("roleName"));
        } else if ("logRoleLevel".equals(funcName)) {
            // The level goes into AppInfo as well as into the level log.
            AppInfo.getInstance().setRoleLevel(params.get("roleLevel"));
            Welvaren.getInstance().roleLevelLog(activity, params.get("roleLevel"));
        } else if ("logEnterGame".equals(funcName)) {
            logEnterGame(activity, params);
        } else if ("tlogEvent".equals(funcName)) {
            Welvaren.getInstance().eventLog(activity, params.get("eventName"));
        } else if (funcName.startsWith("fnadv_")) {
            rewardedVideo(funcName, params, listener);
        } else if (FNVoice.NAMES.contains(funcName)) {
            FNVoice.getInstance().invoke(activity, funcName, params, listener);
        }
    }

    /**
     * The demo's ad names onto Welvaren's rewarded video (loaded by the SDK from its init on);
     * codes as AdManager reads them: 0 ready / rewarded, 1 not.
     */
    private void rewardedVideo(String funcName, SsjjFNParams params, SsjjFNListener listener) {
        // Show passes Welvaren's result on untouched. Load and has-loaded both just report current
        // availability; for example, fnadv_loadVideoAD with no video ready answers 1 "video
        // loading".
        if ("fnadv_showVideoAD".equals(funcName)) {
            Welvaren.getInstance().showRewardedVideoAd(params.get("AdUnitID"), params.get("AdPlacementId"), passOn(listener));
        } else if ("fnadv_initAD".equals(funcName)) {
            answer(listener, 0, "ad init", new SsjjFNParams());
        } else {
            boolean ready = Welvaren.getInstance().isRewardedVideoAdAvailable();
            answer(listener, ready ? 0 : 1, ready ? "video loaded" : "video loading", new SsjjFNParams());
        }
    }

    /** Pay takes the role and server of the game entered. */
    private void logEnterGame(Activity activity, SsjjFNParams params) {
        // Server, role id and level are stored in AppInfo before the role-login log. The log
        // itself carries only the role id and name.
        AppInfo.getInstance().setServerId(params.get("serverId"));
        AppInfo.getInstance().setRoleId(params.get("roleId"));
        AppInfo.getInstance().setRoleLevel(params.get("roleLevel"));
        Map<String, Object> hwParams = new HashMap<String, Object>();
        hwParams.put("event_role_id", params.get("roleId"));
        hwParams.put("event_role_name", params.get("roleName"));
        Welvaren.getInstance().roleLoginLog(activity, hwParams);
    }

    private void pay(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        // Missing params leave the matching trade fields null.
        WelvarenTradeInfo tradeInfo = new WelvarenTradeInfo();
        tradeInfo.sku = params.get("productId");
        tradeInfo.serverId = params.get("serverId");
        tradeInfo.roleId = params.get("roleId");
        tradeInfo.roleLevel = params.get("roleLevel");
        tradeInfo.callbackInfo = params.get("callbackInfo");
        Welvaren.getInstance().pay(activity, tradeInfo, new SsjjPurchaseCallBackListener() {
            @Override
            public void onCallback(int code, String msg, SsjjHaiWaiParams result) {
                // Welvaren 0 maps to 1, 2 maps to -2 (cancel) and anything else maps to -1.
                // Welvaren's result params are dropped.
                answer(listener, code == 0 ? 1 : code == 2 ? -2 : -1, msg, new SsjjFNParams());
            }
        });
    }

    private void adaptCutout(Activity activity) {
        // Cutout modes exist from API 28 (P); on older versions nothing changes. The edited
        // attributes are set back so the window applies them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    private void reboot(Activity activity) {
        // NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task, clearing the
        // current one. When the package has no launch intent, the activity is only finished.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /** Account events go to the login-state listener; before it is set, to the call's own. */
    private SsjjFNListener accountListener(SsjjFNListener own) {
        return mLoginStateListener != null ? mLoginStateListener : own;
    }

    /** A Welvaren result as it comes: same code and message, its strings and objects as the params. */
    private static SsjjHaiWaiListener passOn(final SsjjFNListener listener) {
        // Copies both of Welvaren's result maps into new FN params and keeps the code unchanged,
        // so callers see Welvaren's own codes.
        return new SsjjHaiWaiListener() {
            @Override
            public void onCallback(int code, String msg, SsjjHaiWaiParams result) {
                SsjjFNParams out = new SsjjFNParams();
                out.map().putAll(result.toStrMap());
                out.mapObj().putAll(result.toObjMap());
                answer(listener, code, msg, out);
            }
        };
    }

    /**
     * Every result in this adapter goes through here, so a null listener is simply skipped.
     */
    private static void answer(SsjjFNListener listener, int code, String msg, SsjjFNParams params) {
        if (listener != null) {
            listener.onCallback(code, msg, params);
        }
    }

    /** Login and switch results: success code (1 or 3) with uid, name, ext; -2 cancel; -1 error. */
    private class AccountListener implements WelvarenDialogListener {
        private final int mSuccessCode;
        private final SsjjFNListener mOwn;

        AccountListener(int successCode, SsjjFNListener own) {
            mSuccessCode = successCode;
            mOwn = own;
        }

        @Override
        public void onComplete(Bundle values) {
            SsjjFNParams params = new SsjjFNParams();
            JSONObject ext = new JSONObject();
            // Every Bundle entry becomes a string in ext. putOpt leaves out null values, and a key
            // that fails is skipped.
            for (String key : values.keySet()) {
                try {
                    ext.putOpt(key, values.get(key) == null ? null : String.valueOf(values.get(key)));
                } catch (Exception ignored) {
                }
            }
            // uid and name come from the "suid" and "username" entries; missing entries put null.
            params.put("uid", values.getString("suid"));
            params.put("name", values.getString("username"));
            params.put("ext", ext.toString());
            // For example, after setCallbackLoginState, a login success reaches the state listener
            // with code 1, and the login call's own listener hears nothing.
            answer(accountListener(mOwn), mSuccessCode, "login success", params);
        }

        @Override
        public void onWelvarenException(WelvarenException e) {
            // Welvaren exceptions and dialog errors both become -1 with their message.
            answer(accountListener(mOwn), -1, e.getMessage(), new SsjjFNParams());
        }

        @Override
        public void onError(DialogError e) {
            answer(accountListener(mOwn), -1, e.getMessage(), new SsjjFNParams());
        }

        @Override
        public void onCancel() {
            answer(accountListener(mOwn), -2, "cancel", new SsjjFNParams());
        }
    }

    /**
     * Lifecycle hooks forward unchanged to Welvaren. SsjjFNSDK calls them only once this adapter
     * exists.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Welvaren.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Welvaren.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Welvaren.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onResume(Activity activity) {
        Welvaren.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Welvaren.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Welvaren.getInstance().onDestroy(activity);
    }
}
