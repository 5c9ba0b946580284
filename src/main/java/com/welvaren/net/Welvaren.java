package com.welvaren.net;

import android.app.Activity;
import android.content.Intent;

import com.welvaren.base.plugin.base.Language;
import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.event.BaseEventAdapterImpl;
import com.welvaren.base.plugin.base.event.EventConstants;
import com.welvaren.utils.Ut;

import java.util.Map;

/**
 * The overseas SDK's facade: each method hands the call to the class of the SDK that does the
 * work. Listener codes: 0 success, 1 failure (unless a method says otherwise).
 */
public class Welvaren {
    public static String VERSION = "1.0.0";
    private static final String TAG = "Welvaren";
    private static final String NOT_SUPPORTED = "not supported yet";
    private static Welvaren sInstance;

    private Activity mActivity;

    public static synchronized Welvaren getInstance() {
        if (sInstance == null) {
            sInstance = new Welvaren();
        }
        return sInstance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    // ---- init and account ----

    public void init(Activity activity, SsjjHaiWaiListener listener) {
        mActivity = activity;
        SdkManager.getInstance().init(activity, listener);
    }

    public void login(Activity activity, WelvarenDialogListener listener) {
        mActivity = activity;
        BaseLoginAdapterImpl.getInstance().login(activity, listener);
    }

    public void switchUser(Activity activity, WelvarenDialogListener listener) {
        mActivity = activity;
        Ut.logBaseE(TAG, "switchUser: " + NOT_SUPPORTED);
        listener.onError(new DialogError(NOT_SUPPORTED, 1, ""));
    }

    public void logout(Activity activity, WelvarenLogoutListener listener) {
        Ut.logBaseE(TAG, "logout: " + NOT_SUPPORTED);
    }

    public boolean isLogin() {
        return BaseLoginAdapterImpl.getInstance().isLogin();
    }

    public void bindTmpAccount(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("bindTmpAccount", listener);
    }

    public void uploadEmail(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("uploadEmail", listener);
    }

    public void cancelUser(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("cancelUser", listener);
    }

    public void showRequestConsentModeDialog(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("showRequestConsentModeDialog", listener);
    }

    // ---- pay ----

    public void pay(Activity activity, WelvarenTradeInfo tradeInfo, SsjjPurchaseCallBackListener listener) {
        Ut.logBaseE(TAG, "pay: " + NOT_SUPPORTED);
        if (listener != null) {
            listener.onCallback(1, NOT_SUPPORTED, new SsjjHaiWaiParams());
        }
    }

    public void getPurchaseProductCurrencyCode(Activity activity, String productId, SsjjHaiWaiListener listener) {
        notSupported("getPurchaseProductCurrencyCode", listener);
    }

    public void release(Activity activity) {
        Ut.logBaseI(TAG, "release");
    }

    // ---- events ----

    public void purchaseEvent(Activity activity, Map<String, Object> params) {
        events().logPurchaseEvent(activity.getApplicationContext(), str(params, "event_order_id"), str(params, "event_purchase_amount"));
    }

    public void loadStartBeforeLoginLog(Activity activity, Map<String, Object> params) {
        events().logEvent(activity.getApplicationContext(), EventConstants.sLoadStartBeforeLoginEvent, toParams(params));
    }

    public void loadFinishBeforeLoginLog(Activity activity, Map<String, Object> params) {
        events().logEvent(activity.getApplicationContext(), EventConstants.sLoadFinishBeforeLoginEvent, toParams(params));
    }

    public void clickEnterLog(Activity activity, Map<String, Object> params) {
        events().logEvent(activity.getApplicationContext(), EventConstants.sClickEnterEvent, toParams(params));
    }

    /**
     * Entering the game with a role: role login, the role's retention day and the play-time chain.
     */
    public void roleLoginLog(Activity activity, Map<String, Object> params) {
        String roleId = str(params, "event_role_id");
        events().logRoleLoginEvent(activity.getApplicationContext(), roleId, str(params, "event_role_name"));
        events().logRoleLoginPreserveEvent(activity.getApplicationContext(), roleId);
        events().logUserPlayTimeEvent(activity.getApplicationContext());
    }

    public void finishGuideEvent(Activity activity, Map<String, Object> params) {
        events().logFinishGuideEvent(activity.getApplicationContext(), str(params, "event_finish_guide_content_id"));
    }

    public void marryEvent(Activity activity, Map<String, Object> params) {
        events().logEvent(activity.getApplicationContext(), EventConstants.sMarryEvent, toParams(params));
    }

    public void joinGangsEvent(Activity activity, Map<String, Object> params) {
        events().logEvent(activity.getApplicationContext(), EventConstants.sJoinGangsEvent, toParams(params));
    }

    public void speakWorld(Activity activity, Map<String, Object> params) {
        events().logEvent(activity.getApplicationContext(), EventConstants.sSpeakWorldEvent, toParams(params));
    }

    public void eventLog(Activity activity, String eventName) {
        events().logEvent(activity.getApplicationContext(), eventName);
    }

    public void selectServerLog(Activity activity, String serverId) {
        events().logSelectServerEvent(activity.getApplicationContext(), serverId);
    }

    public void createRoleLog(Activity activity, String roleId, String roleName) {
        events().logCreateRoleEvent(activity.getApplicationContext(), roleId, roleName);
    }

    public void roleLevelLog(Activity activity, String roleLevel) {
        events().logRoleLevelEvent(activity.getApplicationContext(), roleLevel);
    }

    private static BaseEventAdapterImpl events() {
        return SdkManager.getInstance().getEventAdapter();
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static SsjjHaiWaiParams toParams(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        SsjjHaiWaiParams hwParams = new SsjjHaiWaiParams();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() instanceof String) {
                hwParams.add(entry.getKey(), (String) entry.getValue());
            } else {
                hwParams.addObj(entry.getKey(), entry.getValue());
            }
        }
        return hwParams;
    }

    // ---- extensions ----

    public void checkPermissions(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("checkPermissions", listener);
    }

    public void uploadHeadImage(String imagePath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("uploadHeadImage", listener);
    }

    public void pickImageFromCamera(Activity activity, String outputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("pickImageFromCamera", listener);
    }

    public void pickImageFromLocal(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("pickImageFromLocal", listener);
    }

    public void pickImageFromCrop(Activity activity, String imagePath, String outputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("pickImageFromCrop", listener);
    }

    public void getHeadImage(Activity activity, String imageUrl, SsjjHaiWaiListener listener) {
        notSupported("getHeadImage", listener);
    }

    public void translateContent(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("translateContent", listener);
    }

    public void translateBatch(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("translateBatch", listener);
    }

    public void showShareDialog(Activity activity, SsjjHaiWaiParams params, String roleId, String serverId, SsjjHaiWaiListener listener) {
        notSupported("showShareDialog", listener);
    }

    public void showLikeDialog(Activity activity, SsjjHaiWaiParams params, String roleId, String serverId, SsjjHaiWaiListener listener) {
        notSupported("showLikeDialog", listener);
    }

    public void joinVKGroup(Activity activity, int groupId, String groupLink, SsjjHaiWaiListener listener) {
        notSupported("joinVKGroup", listener);
    }

    public boolean selectLanguage(Activity activity, String language) {
        return Language.setCurrentLanguage(activity, language);
    }

    public void getSdkData(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("getSdkData", listener);
    }

    public void getFireBaseData(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("getFireBaseData", listener);
    }

    public boolean invoke(Activity activity, String methodName, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("invoke " + methodName, null);
        return false;
    }

    public void openCustomerServices(Activity activity, String serverId, String roleId, String storyNode, String ext) {
        notSupported("openCustomerServices", null);
    }

    public void setCustomerServicesStateCallback(SsjjHaiWaiListener listener) {
        notSupported("setCustomerServicesStateCallback", null);
    }

    public void openBBS(Activity activity, String url, String title) {
        notSupported("openBBS", null);
    }

    public void openSdkWebview(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("openSdkWebview", listener);
    }

    public void storePraiseGuide(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("storePraiseGuide", listener);
    }

    public void storePraise(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("storePraise", listener);
    }

    public void getHFGameInfo(Activity activity, SsjjHaiWaiListener listener) {
        notSupported("getHFGameInfo", listener);
    }

    public void showHFGame(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("showHFGame", listener);
    }

    public void getCzkgInfo(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        notSupported("getCzkgInfo", listener);
    }

    public void showCafePage(Activity activity, String url) {
        notSupported("showCafePage", null);
    }

    public void showNaverSdkFullBanner(Activity activity) {
        notSupported("showNaverSdkFullBanner", null);
    }

    public boolean isRewardedVideoAdAvailable() {
        return false;
    }

    public void showRewardedVideoAd(String placementName, String positionId, SsjjHaiWaiListener listener) {
        notSupported("showRewardedVideoAd", listener);
    }

    // ---- lifecycle of the game's activity ----

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivity = activity;
        BaseLoginAdapterImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mActivity = activity;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /** A part whose classes have not joined the build yet answers failure. */
    private static void notSupported(String name, SsjjHaiWaiListener listener) {
        Ut.logBaseE(TAG, name + ": " + NOT_SUPPORTED);
        if (listener != null) {
            listener.onCallback(1, NOT_SUPPORTED, new SsjjHaiWaiParams());
        }
    }
}
