/*
 * Process-wide facade the game talks to. It forwards account, payment, event, image, translation,
 * share, customer-service and ad calls to the SDK singletons that do the work, and turns
 * third-party ResultCallback results into SsjjHaiWaiParams for the game's listeners. Its only
 * instance field is the most recent Activity handed in by init, login, switchUser and several
 * lifecycle callbacks. Event methods either pull named keys out of the game's maps through str or
 * convert a whole map with toParams. invoke lets the game reach listener-taking methods by name
 * through reflection.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.Intent;

import com.welvaren.base.plugin.base.Language;
import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.view.cancel.CancelUserManager;
import com.welvaren.base.plugin.base.event.BaseEventAdapterImpl;
import com.welvaren.base.plugin.base.event.EventConstants;
import com.welvaren.base.plugin.base.extension.image.ImagePicker;
import com.welvaren.base.plugin.base.extension.permission.PermissionHelper;
import com.welvaren.base.plugin.base.extension.service.HFGamePage;
import com.welvaren.base.plugin.base.extension.service.ServiceInfo;
import com.welvaren.base.plugin.base.extension.service.ServicePages;
import com.welvaren.base.plugin.base.extension.service.StorePraise;
import com.welvaren.third.aihelp.AIHelpEntry;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.ironsource.IronsourceEntry;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.naver.NaverEntry;
import com.welvaren.base.plugin.base.extension.data.SdkInfoCollector;
import com.welvaren.base.plugin.base.extension.share.ShareAndLike;
import com.welvaren.base.plugin.base.extension.share.ShareAndLikeDialog;
import com.welvaren.base.plugin.base.extension.translate.TranslateCenter;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.google.core.pay.core.model.GooglePayProduct;
import com.welvaren.third.vk.VkEntry;
import com.welvaren.utils.Ut;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The overseas SDK's facade: each method hands the call to the class of the SDK that does the
 * work. Listener codes: 0 success, 1 failure (unless a method says otherwise).
 */
public class Welvaren {
    public static String VERSION = "1.0.0";
    private static final String TAG = "Welvaren";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Welvaren sInstance;

    /**
     * The most recent Activity given to init, login, switchUser, onActivityResult,
     * onRequestPermissionsResult, onNewIntent or onResume. It is null until one of them runs and
     * is never cleared, not even by onDestroy.
     */
    private Activity mActivity;

    /**
     * Synchronized so that concurrent first calls from different threads still build only one
     * instance.
     */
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
        // uploadHeadImage passes no activity: the picker keeps this one
        ImagePicker.getInstance().setActivity(activity);
        SdkManager.getInstance().init(activity, listener);
    }

    public void login(Activity activity, WelvarenDialogListener listener) {
        // Recorded before the login flow starts, so getActivity returns this screen from the
        // moment login begins.
        mActivity = activity;
        BaseLoginAdapterImpl.getInstance().login(activity, listener);
    }

    public void switchUser(Activity activity, WelvarenDialogListener listener) {
        mActivity = activity;
        BaseLoginAdapterImpl.getInstance().switchUser(activity, listener);
    }

    public void logout(Activity activity, WelvarenLogoutListener listener) {
        // Unlike login and switchUser, this leaves mActivity unchanged.
        BaseLoginAdapterImpl.getInstance().logout(activity, listener);
    }

    public boolean isLogin() {
        return BaseLoginAdapterImpl.getInstance().isLogin();
    }

    public void bindTmpAccount(Activity activity, SsjjHaiWaiListener listener) {
        BaseLoginAdapterImpl.getInstance().bindTmpAccount(activity, listener);
    }

    public void uploadEmail(Activity activity, SsjjHaiWaiListener listener) {
        BaseLoginAdapterImpl.getInstance().uploadEmail(activity, listener);
    }

    public void cancelUser(Activity activity, SsjjHaiWaiListener listener) {
        BaseLoginAdapterImpl.getInstance().cancelUser(activity, listener);
    }

    public void showRequestConsentModeDialog(Activity activity, SsjjHaiWaiListener listener) {
        BaseLoginAdapterImpl.getInstance().showRequestConsentModeDialog(activity, listener);
    }

    // ---- pay ----

    public void pay(Activity activity, WelvarenTradeInfo tradeInfo, SsjjPurchaseCallBackListener listener) {
        // Payment goes through the pay processor held by SdkManager; results arrive on the
        // purchase listener, not on an SsjjHaiWaiListener.
        SdkManager.getInstance().getPayProcessor().pay(activity, tradeInfo, listener);
    }

    /** The Play store's currency of the product, under "price_currency_code". */
    public void getPurchaseProductCurrencyCode(Activity activity, final String productId, final SsjjHaiWaiListener listener) {
        // Queries the store for this one product id only; the callback looks that same id up in
        // the returned object params.
        GoogleEntry.getInstance().queryProductInfos(activity, Collections.singletonList(productId), new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, ThirdParams result) {
                // A non-zero code leaves product null and reports 1. A found product of another
                // type still reports 0 but without the currency key, so the key can be missing on
                // success.
                Object product = code == 0 ? result.getObjectParams().get(productId) : null;
                SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                if (product instanceof GooglePayProduct) {
                    params.add("price_currency_code", ((GooglePayProduct) product).getCurrency());
                }
                listener.onCallback(product != null ? 0 : 1, msg, params);
            }
        });
    }

    public void release(Activity activity) {
        // Frees login and payment state; the activity argument is not used.
        Ut.logBaseI(TAG, "release");
        BaseLoginAdapterImpl.getInstance().release();
        SdkManager.getInstance().getPayProcessor().release();
    }

    // ---- events ----

    public void purchaseEvent(Activity activity, Map<String, Object> params) {
        // Only two keys are read, and str turns them into text: an amount stored as the Double
        // 9.99 is logged as "9.99", and a missing key or a null map gives null.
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
        // Logs three events in this order: role login with the id and name, the per-role retention
        // event with the same id, and the play-time event, which takes no params.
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

    /**
     * Looked up from SdkManager on every call rather than cached here.
     */
    private static BaseEventAdapterImpl events() {
        return SdkManager.getInstance().getEventAdapter();
    }

    /**
     * A null map, a missing key or a key mapped to null gives null; any other value goes through
     * String.valueOf, so the Integer 3 becomes "3".
     */
    private static String str(Map<String, Object> params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A null map stays null and is passed on as is. String values go to the string map, and all
     * others, null values included, go to the object map. For example, {"server":"s1","level":20}
     * yields get("server") = "s1" and getObj("level") = 20, while get("level") is null.
     */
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
        PermissionHelper.checkPermissions(activity, params, listener);
    }

    public void uploadHeadImage(String imagePath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        ImagePicker.getInstance().uploadImageWithParams(imagePath, params, listener);
    }

    public void pickImageFromCamera(Activity activity, String outputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        ImagePicker.getInstance().takePhoto(activity, outputPath, params, listener);
    }

    public void pickImageFromLocal(Activity activity, SsjjHaiWaiListener listener) {
        ImagePicker.getInstance().pickImage(activity, listener);
    }

    public void pickImageFromCrop(Activity activity, String imagePath, String outputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        ImagePicker.getInstance().cropImage(activity, imagePath, outputPath, params, listener);
    }

    public void getHeadImage(Activity activity, String imageUrl, SsjjHaiWaiListener listener) {
        ImagePicker.getInstance().downloadImage(activity, imageUrl, listener);
    }

    public void translateContent(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        TranslateCenter.getInstance().translate(activity, params, listener);
    }

    public void translateBatch(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        TranslateCenter.getInstance().translateBatch(activity, params, listener);
    }

    public void showShareDialog(Activity activity, SsjjHaiWaiParams params, String roleId, String serverId, SsjjHaiWaiListener listener) {
        // Share and like open the same flow and differ only in the ShareAndLikeDialog constant
        // passed.
        ShareAndLike.share(activity, params, ShareAndLikeDialog.SHARE, roleId, serverId, listener);
    }

    public void showLikeDialog(Activity activity, SsjjHaiWaiParams params, String roleId, String serverId, SsjjHaiWaiListener listener) {
        ShareAndLike.share(activity, params, ShareAndLikeDialog.LIKE, roleId, serverId, listener);
    }

    public void joinVKGroup(Activity activity, int groupId, String groupLink, final SsjjHaiWaiListener listener) {
        VkEntry.getInstance().joinGroup(activity, groupId, groupLink, new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, ThirdParams result) {
                // VK's code and message are passed through; any result values are dropped and the
                // listener gets empty params.
                if (listener != null) {
                    listener.onCallback(code, msg, new SsjjHaiWaiParams());
                }
            }
        });
    }

    public boolean selectLanguage(Activity activity, String language) {
        // Returns whatever Language reports for switching to this language.
        return Language.setCurrentLanguage(activity, language);
    }

    public void getSdkData(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        SdkInfoCollector.getInstance().collectSdkData(activity, params, listener);
    }

    public void getFireBaseData(Activity activity, final SsjjHaiWaiListener listener) {
        GoogleEntry.getInstance().getFirebaseData(new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, ThirdParams result) {
                // The two Firebase values are copied whenever a result exists, regardless of the
                // code.
                SsjjHaiWaiParams data = new SsjjHaiWaiParams();
                if (result != null) {
                    data.add("firebaseToken", result.get("firebaseToken"));
                    data.add("appInstanceId", result.get("appInstanceId"));
                }
                if (listener != null) {
                    listener.onCallback(code, msg, data);
                }
            }
        });
    }

    /**
     * Calls this facade's public method of that name that answers a listener and takes nothing
     * but an Activity, the params and the listener; false when there is none.
     */
    public boolean invoke(Activity activity, String methodName, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        // Scans this class's declared public methods with exactly that name. Each parameter is
        // filled by exact type (Activity, SsjjHaiWaiParams or SsjjHaiWaiListener), and any other
        // type makes the method unfit. So "storePraise" runs with the params left out and "init"
        // fits too. "pay" never fits because it takes an SsjjPurchaseCallBackListener, and
        // "openBBS" fails on its Strings. When several overloads fit, the first in
        // getDeclaredMethods order runs, and that order is not specified.
        for (Method method : Welvaren.class.getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isPublic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // A method qualifies only if it takes an SsjjHaiWaiListener, so fits starts false for
            // methods such as onResume(Activity).
            boolean fits = Arrays.asList(types).contains(SsjjHaiWaiListener.class);
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Activity.class) {
                    args[i] = activity;
                } else if (types[i] == SsjjHaiWaiParams.class) {
                    args[i] = params;
                } else if (types[i] == SsjjHaiWaiListener.class) {
                    args[i] = listener;
                } else {
                    fits = false;
                }
            }
            if (fits) {
                try {
                    method.invoke(this, args);
                } catch (Exception e) {
                    // Method.invoke wraps what the target throws in an InvocationTargetException,
                    // so getCause logs the method's own exception; the listener then hears code 1.
                    Ut.logBaseE(TAG, "invoke " + methodName + " failed: " + e.getCause());
                    if (listener != null) {
                        listener.onCallback(1, "invoke " + methodName + " failed", new SsjjHaiWaiParams());
                    }
                }
                // True once a fitting method was found, whether the call succeeded or not; false
                // only when no public method of that name fits.
                return true;
            }
        }
        return false;
    }

    public void openCustomerServices(Activity activity, String serverId, String roleId, String storyNode, String ext) {
        SdkManager.getInstance().openCustomerServices(activity, serverId, roleId, storyNode, ext);
    }

    public void setCustomerServicesStateCallback(final SsjjHaiWaiListener listener) {
        // Each count AIHelp reports reaches the listener as code 0, with the count as a decimal
        // string under unreadMessageCount.
        AIHelpEntry.getInstance().setUnReadMessageCountCallback(new AIHelpEntry.UnReadMessageCountCallback() {
            @Override
            public void onMessageCount(int unReadCount) {
                SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                params.add("unreadMessageCount", String.valueOf(unReadCount));
                listener.onCallback(0, "unread messages", params);
            }
        });
    }

    public void openBBS(Activity activity, String url, String title) {
        ServicePages.openBBS(activity, url, title);
    }

    public void openSdkWebview(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        ServicePages.openSdkWebview(activity, params, listener);
    }

    public void storePraiseGuide(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        StorePraise.storePraiseGuide(activity, params, listener);
    }

    public void storePraise(Activity activity, SsjjHaiWaiListener listener) {
        StorePraise.storePraise(activity, listener);
    }

    public void getHFGameInfo(Activity activity, SsjjHaiWaiListener listener) {
        // The activity is ignored; only the listener goes to ServiceInfo.
        ServiceInfo.getHFGameInfo(listener);
    }

    public void showHFGame(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        HFGamePage.showHFGame(activity, params, listener);
    }

    public void getCzkgInfo(Activity activity, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        // As with getHFGameInfo, the activity is not passed on.
        ServiceInfo.getCzkgInfo(params, listener);
    }

    public void showCafePage(Activity activity, String url) {
        ServicePages.showCafePage(activity, url);
    }

    public void showNaverSdkFullBanner(Activity activity) {
        NaverEntry.showFullBanner(activity);
    }

    public boolean isRewardedVideoAdAvailable() {
        return IronsourceEntry.getInstance().isRewardedVideoAvailable();
    }

    public void showRewardedVideoAd(String placementName, String positionId, final SsjjHaiWaiListener listener) {
        // Only the result's string values are copied, through the live map from toStrMap, and
        // object values are left behind; a null result still reaches the listener with empty
        // params.
        IronsourceEntry.getInstance().showRewardedVideoAd(placementName, positionId, new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, ThirdParams result) {
                SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                if (result != null) {
                    params.toStrMap().putAll(result.getStringParams());
                }
                listener.onCallback(code, msg, params);
            }
        });
    }

    // ---- lifecycle of the game's activity ----

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivity = activity;
        // Both the image picker and the login adapter get every result, the picker first.
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        BaseLoginAdapterImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only records the activity; permission results are not forwarded anywhere here.
        mActivity = activity;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        // Paired with onPause below for IronSource; only onResume also records the activity.
        mActivity = activity;
        IronsourceEntry.getInstance().onResume();
    }

    public void onPause(Activity activity) {
        IronsourceEntry.getInstance().onPause();
    }

    public void onDestroy(Activity activity) {
        // Only CancelUserManager is told; mActivity keeps referring to this activity until another
        // call replaces it.
        CancelUserManager.onDestroy(activity);
    }
}
