/*
 * Bridges FN special-API calls to the Welvaren overseas SDK singleton. init fills the shared
 * static name set that isSurportApi answers from. invoke hops onto the UI thread, matches the
 * function name and calls one private handler. Most handlers read single keys or copy the whole
 * SsjjFNParams with convertFnParams, then call a Welvaren method with an anonymous
 * SsjjHaiWaiListener. They turn its result, where code 0 means success, back into a code and an
 * SsjjFNParams for the caller's listener. Two static flags make the two purchase-log paths exclude
 * each other for the life of the process, and subclasses supply only the region string.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecialAdapter;
import com.lanvelor.fnsdk.core.log2.FNLog2Manager;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.Welvaren;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base adapter for the overseas SDK. It maps FN special-API names onto calls on the Welvaren
 * singleton, and converts parameters between SsjjFNParams and SsjjHaiWaiParams in both directions.
 * Many results are reported through the config switch "isTransformSpecialApiResultCode". When it
 * is true, 0 means success and 1 means failure. When it is false or unset, the codes are swapped:
 * 1 means success and 0 means failure. Callers must read the code with the same setting in mind.
 */
public abstract class FNSpecialAdapterHW extends SsjjFNSpecialAdapter {
    private static final String tag = "FNSpecialAdapterHaiwai";
    /**
     * Static, so names added by init on any instance are seen by every instance and kept for the
     * life of the process. HashSet ignores repeats, so calling init again adds nothing. This set
     * is separate from the names invoke routes, and some routed names, such as hw_api_logMarry or
     * the cafe pages, are never added here.
     */
    protected static Set<String> sApiSet = new HashSet();
    /**
     * Set by logPaySuccess once it has reported a purchase. While true, logPayFinish does nothing.
     * Being static, it outlives any single adapter instance.
     */
    private static boolean isUseLogPaySuc = false;
    /**
     * Counterpart of isUseLogPaySuc: set by logPayFinish, and while true logPaySuccess does
     * nothing. Whichever of the two runs first decides which one reports for the rest of the
     * process.
     */
    private static boolean isUseLogPayFinish = false;
    /**
     * Same text as the literal invoke passes for the like dialog. showShareAndLike opens the like
     * dialog for any type other than "share", not just this one.
     */
    private static final String LIKE_TYPE = "like";
    /**
     * Same text as the literal invoke passes for the share dialogs. showShareAndLike compares its
     * type against "share" to choose the share dialog over the like dialog.
     */
    private static final String SHARE_TYPE = "share";

    public FNSpecialAdapterHW() {
    }

    /**
     * Region string supplied by each concrete subclass. getRegionInfo returns it both as the
     * callback message and under "hw_param_region".
     */
    abstract String getRegion();

    /**
     * Answers only from sApiSet, so it returns false for every name until init has run. It also
     * returns false for names that invoke can route but init never adds.
     */
    public boolean isSurportApi(String funcName) {
        return sApiSet.contains(funcName);
    }

    /**
     * Registers the supported names after the base init has run. The order of the adds does not
     * matter because the set is unordered.
     */
    public void init(Activity activity, SsjjFNAdapter adapter) {
        super.init(activity, adapter);
        sApiSet.add("hw_api_getRegionInfo");
        sApiSet.add("setCallbackHWCustomerServiceState");
        sApiSet.add("hw_api_openCustomerServices");
        sApiSet.add("hw_api_bindTempAccount");
        sApiSet.add("hw_api_uploadEmail");
        sApiSet.add("hw_api_cancelUser");
        sApiSet.add("hw_api_deleteAccount");
        sApiSet.add("hw_api_uploadHeadImage");
        sApiSet.add("hw_api_pickImageFromLocal");
        sApiSet.add("hw_api_pickImageFromCamera");
        sApiSet.add("hw_api_pickImageFromCrop");
        sApiSet.add("hw_api_getHeadImage");
        sApiSet.add("hw_api_translateContent");
        sApiSet.add("hw_api_translateBatch");
        sApiSet.add("hw_api_invoke");
        sApiSet.add("hw_api_joinVKGroup");
        sApiSet.add("hw_api_getFirebaseToken");
        sApiSet.add("hw_api_showBbs");
        sApiSet.add("hw_api_openSdkWebview");
        sApiSet.add("checkUpdateHW");
        sApiSet.add("checkPermissionsHW");
        sApiSet.add("hw_api_getHFGameInfo");
        sApiSet.add("hw_api_showHFGame");
        sApiSet.add("hw_api_getSdkData");
        sApiSet.add("hw_api_logPaySuccess");
        sApiSet.add("func_logPayFinish");
        sApiSet.add("hw_api_logRoleLoginLog");
        sApiSet.add("hw_api_logEventLog");
        sApiSet.add("hw_api_storePraiseGuide");
        sApiSet.add("hw_api_fbShowShareDialog");
        sApiSet.add("hw_api_facebookShareAndLike");
        sApiSet.add("hw_api_fbShowLikeDialog");
        sApiSet.add("hw_api_isRewardedVideoAvailable");
        sApiSet.add("hw_api_showRewardedVideo");
        sApiSet.add("hw_api_selectLanguage");
        sApiSet.add("hw_api_getCzkgInfo");

        // Three extra names count as supported only when the channel from FNInfo equals "11",
        // compared ignoring case. invoke still routes these names on any channel; this test only
        // changes what isSurportApi answers.
        if ("11".equalsIgnoreCase(FNInfo.getSYChannel())) {
            sApiSet.add("storeGuide");
            sApiSet.add("hw_api_storePraise");
            sApiSet.add("hw_api_getPurchaseProductCurrencyCode");
        }

    }

    /**
     * Every call is moved onto the activity's UI thread, so each handler and the Welvaren call it
     * makes start there, whatever thread the caller used. The name is matched by a chain of string
     * tests. A name that matches nothing is ignored and its listener is never called.
     * fbShowLikeDialog, setCallbackHWCustomerServiceState, getHFGameInfo, showHFGame and
     * getCzkgInfo are compared ignoring case; all other names must match exactly.
     */
    public void invoke(final Activity activity, final String funcName, final SsjjFNParams params, final SsjjFNListener listener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ("hw_api_openCustomerServices".equals(funcName)) {
                    FNSpecialAdapterHW.this.openCustomerServices(activity, params, listener);
                } else if ("hw_api_bindTempAccount".equals(funcName)) {
                    FNSpecialAdapterHW.this.bindTempAccount(activity, listener);
                } else if ("hw_api_uploadEmail".equals(funcName)) {
                    FNSpecialAdapterHW.this.uploadEmail(activity, listener);
                } else if (!"hw_api_cancelUser".equals(funcName) && !"hw_api_deleteAccount".equals(funcName)) {
                    if ("hw_api_uploadHeadImage".equals(funcName)) {
                        FNSpecialAdapterHW.this.uploadHeadImage(activity, params, listener);
                    } else if ("hw_api_pickImageFromCamera".equals(funcName)) {
                        FNSpecialAdapterHW.this.pickImageFromCamera(activity, params, listener);
                    } else if ("hw_api_pickImageFromLocal".equals(funcName)) {
                        FNSpecialAdapterHW.this.pickImageFromLocal(activity, params, listener);
                    } else if ("hw_api_pickImageFromCrop".equals(funcName)) {
                        FNSpecialAdapterHW.this.pickImageFromCrop(activity, params, listener);
                    } else if ("hw_api_getHeadImage".equals(funcName)) {
                        FNSpecialAdapterHW.this.getHeadImage(activity, params, listener);
                    } else if ("hw_api_storePraiseGuide".equals(funcName)) {
                        FNSpecialAdapterHW.this.storePraiseGuide(activity, params, listener);
                    } else if ("storeGuide".equals(funcName)) {
                        FNSpecialAdapterHW.this.storeGuide(activity, params, listener);
                    } else if ("hw_api_storePraise".equals(funcName)) {
                        FNSpecialAdapterHW.this.storePraise(activity, params, listener);
                    } else if ("hw_api_logPaySuccess".equals(funcName)) {
                        FNSpecialAdapterHW.this.logPaySuccess(activity, params, listener);
                    } else if ("func_logPayFinish".equals(funcName)) {
                        FNSpecialAdapterHW.this.logPayFinish(activity, params, listener);
                    } else if ("hw_api_logloadStartBeforeLogin".equals(funcName)) {
                        FNSpecialAdapterHW.this.logloadStartBeforeLogin(activity, params, listener);
                    } else if ("hw_api_logloadFinishBeforeLogin".equals(funcName)) {
                        FNSpecialAdapterHW.this.logloadFinishBeforeLogin(activity, params, listener);
                    } else if ("hw_api_logClickEnterLog".equals(funcName)) {
                        FNSpecialAdapterHW.this.logClickEnterGame(activity, params, listener);
                    } else if ("hw_api_logRoleLoginLog".equals(funcName)) {
                        FNSpecialAdapterHW.this.logRoleLogin(activity, params, listener);
                    } else if ("hw_api_loginServerLog".equals(funcName)) {
                        FNSpecialAdapterHW.this.loginServerLog(activity, params, listener);
                    } else if ("hw_api_logFinishGuide".equals(funcName)) {
                        FNSpecialAdapterHW.this.logFinishGuide(activity, params, listener);
                    } else if ("hw_api_logMarry".equals(funcName)) {
                        FNSpecialAdapterHW.this.logMarry(activity, params, listener);
                    } else if ("hw_api_logJoinGangs".equals(funcName)) {
                        FNSpecialAdapterHW.this.logJoinGangs(activity, params, listener);
                    } else if ("hw_api_logSpeakWorld".equals(funcName)) {
                        FNSpecialAdapterHW.this.logSpeakWorld(activity, params, listener);
                    } else if ("hw_api_logEventLog".equals(funcName)) {
                        FNSpecialAdapterHW.this.logEventLog(activity, params, listener);
                    } else if ("hw_api_selectLanguage".equals(funcName)) {
                        FNSpecialAdapterHW.this.selectLanguage(activity, params, listener);
                    } else if ("hw_api_getRegionInfo".equals(funcName)) {
                        FNSpecialAdapterHW.this.getRegionInfo(activity, params, listener);
                    } else if ("checkUpdateHW".equals(funcName)) {
                        FNSpecialAdapterHW.this.checkUpdate(activity, params, listener);
                    } else if ("hw_api_isRewardedVideoAvailable".equals(funcName)) {
                        FNSpecialAdapterHW.this.isRewardedVideoAvailable(activity, params, listener);
                    } else if ("hw_api_showRewardedVideo".equals(funcName)) {
                        FNSpecialAdapterHW.this.showRewardedVideo(activity, params, listener);
                    } else if (!"hw_api_fbShowShareDialog".equals(funcName) && !"hw_api_facebookShareAndLike".equals(funcName)) {
                        if ("hw_api_fbShowLikeDialog".equalsIgnoreCase(funcName)) {
                            FNSpecialAdapterHW.this.showShareAndLike(activity, params, listener, "like");
                        } else if ("hw_api_translateContent".equals(funcName)) {
                            FNSpecialAdapterHW.this.translateContent(activity, params, listener);
                        } else if ("hw_api_translateBatch".equals(funcName)) {
                            FNSpecialAdapterHW.this.translateBatch(activity, params, listener);
                        } else if ("hw_api_invoke".equals(funcName)) {
                            FNSpecialAdapterHW.this.invokeSdk(activity, params, listener);
                        } else if ("hw_api_getFirebaseToken".equals(funcName)) {
                            FNSpecialAdapterHW.this.getFirebaseToken(activity, params, listener);
                        } else if (!"hw_api_cafe_showCafePage".equals(funcName) && !"kr_api_cafe_showCafePage".equals(funcName)) {
                            // Negated test: both the hw_ and kr_ full-banner names reach the else
                            // that calls showActivityFullBanner.
                            if (!"hw_api_showActivityFullBanner".equals(funcName) && !"kr_api_showActivityFullBanner".equals(funcName)) {
                                if ("hw_api_joinVKGroup".equals(funcName)) {
                                    FNSpecialAdapterHW.this.joinVkGroup(activity, params, listener);
                                } else if ("hw_api_showBbs".equals(funcName)) {
                                    FNSpecialAdapterHW.this.openGameBbs(activity, params, listener);
                                } else if ("hw_api_openSdkWebview".equals(funcName)) {
                                    FNSpecialAdapterHW.this.openSdkWebview(activity, params, listener);
                                } else if ("setCallbackHWCustomerServiceState".equalsIgnoreCase(funcName)) {
                                    FNSpecialAdapterHW.this.setCallbackHWCustomerServiceState(activity, params, listener);
                                } else if ("hw_api_getHFGameInfo".equalsIgnoreCase(funcName)) {
                                    FNSpecialAdapterHW.this.getHFGameInfo(activity, params, listener);
                                } else if ("hw_api_showHFGame".equalsIgnoreCase(funcName)) {
                                    FNSpecialAdapterHW.this.showHFGame(activity, params, listener);
                                } else if ("hw_api_getSdkData".equals(funcName)) {
                                    FNSpecialAdapterHW.this.getSdkData(activity, params, listener);
                                } else if ("checkPermissionsHW".equals(funcName)) {
                                    FNSpecialAdapterHW.this.checkPermissions(activity, params, listener);
                                } else if ("hw_api_getPurchaseProductCurrencyCode".equals(funcName)) {
                                    FNSpecialAdapterHW.this.getPurchaseProductCurrencyCode(activity, params, listener);
                                } else if ("hw_api_requestGoogleConsentModelDialog".equals(funcName)) {
                                    // Reached under the name
                                    // hw_api_requestGoogleConsentModelDialog, which init does not
                                    // add to sApiSet, so isSurportApi reports it as unsupported.
                                    FNSpecialAdapterHW.this.requestGoogleConsentModeDialog(activity, listener);
                                } else if ("hw_api_getCzkgInfo".equalsIgnoreCase(funcName)) {
                                    FNSpecialAdapterHW.this.getCzkgInfo(activity, params, listener);
                                }

                            } else {
                                FNSpecialAdapterHW.this.showActivityFullBanner(activity, params, listener);
                            }
                        } else {
                            FNSpecialAdapterHW.this.showCafePage(activity, params, listener);
                        }
                    } else {
                        FNSpecialAdapterHW.this.showShareAndLike(activity, params, listener, "share");
                    }
                } else {
                    FNSpecialAdapterHW.this.deleteAccount(activity, listener);
                }

            }
        });
    }

    /**
     * Sends the whole parameter set to the SDK and relays the SDK's code and message unchanged.
     * The code means whatever the SDK uses; it does not follow the transform switch.
     */
    private void checkPermissions(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
        Welvaren.getInstance().checkPermissions(activity, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (listener != null) {
                    listener.onCallback(code, msg, FNSpecialAdapterHW.this.convertSsjjHaiWaiParams(data));
                }

            }
        });
    }

    /**
     * Maps SDK code 0 to 0 and any other code to 1, each with a fixed message. It ignores the
     * transform switch and always sends empty params.
     */
    private void requestGoogleConsentModeDialog(Activity activity, final SsjjFNListener listener) {
        Welvaren.getInstance().showRequestConsentModeDialog(activity, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    if (listener != null) {
                        listener.onCallback(0, "同意", new SsjjFNParams());
                    }
                } else if (listener != null) {
                    listener.onCallback(1, "不同意", new SsjjFNParams());
                }

            }
        });
    }

    /**
     * Reads one product id from params and asks the SDK for the currency code of that product.
     */
    private void getPurchaseProductCurrencyCode(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        String productId = params.get("hw_param_product_id");
        // Only a null id is rejected, and an empty string still goes to the SDK. Codes here are
        // fixed, 0 for success and 1 for failure, and do not follow the transform switch.
        if (productId == null) {
            if (listener != null) {
                listener.onCallback(1, "productId 错误", new SsjjFNParams());
            }
        } else {
            Welvaren.getInstance().getPurchaseProductCurrencyCode(activity, productId, new SsjjHaiWaiListener() {
                public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                    if (code == 0) {
                        // On success the SDK value under "price_currency_code" is handed back
                        // under "hw_param_product_currency_code".
                        String currencyCode = data.get("price_currency_code");
                        if (listener != null) {
                            SsjjFNParams params = new SsjjFNParams();
                            params.put("hw_param_product_currency_code", currencyCode);
                            listener.onCallback(0, "获取成功", params);
                        }
                    } else if (listener != null) {
                        listener.onCallback(1, "获取失败", new SsjjFNParams());
                    }

                }
            });
        }
    }

    /**
     * Pure pass-through: the whole parameter set goes to the SDK, and the SDK's code, message and
     * every returned entry come back unchanged.
     */
    private void getCzkgInfo(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        SsjjHaiWaiParams czkgParams = this.convertFnParams(params);
        Welvaren.getInstance().getCzkgInfo(activity, czkgParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams czkgInfo) {
                // The conversion runs even when there is no listener. A null czkgInfo becomes
                // empty params rather than null.
                SsjjFNParams ssjjFNParams = FNSpecialAdapterHW.this.convertSsjjHaiWaiParams(czkgInfo);
                if (listener != null) {
                    listener.onCallback(code, msg, ssjjFNParams);
                }

            }
        });
    }

    /**
     * Ignores the incoming params. The caller gets code 0 only when the SDK reports 0, data is
     * present and "hFGameInfo" is non-empty. Each of the other three paths reports 1.
     */
    private void getHFGameInfo(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        Welvaren.getInstance().getHFGameInfo(activity, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    if (data != null) {
                        String hFGameInfo = data.get("hFGameInfo");
                        // TextUtils.isEmpty treats null and "" alike, so a missing key and an
                        // empty value give the same failure.
                        if (TextUtils.isEmpty(hFGameInfo)) {
                            if (listener != null) {
                                listener.onCallback(1, "hf game info is empty", new SsjjFNParams());
                            }
                        } else {
                            SsjjFNParams ssjjFNParams = new SsjjFNParams();
                            ssjjFNParams.put("hw_param_hFGameInfo", hFGameInfo);
                            if (listener != null) {
                                listener.onCallback(0, msg, ssjjFNParams);
                            }
                        }
                    } else if (listener != null) {
                        listener.onCallback(1, "hf game info is empty", new SsjjFNParams());
                    }
                } else if (listener != null) {
                    listener.onCallback(1, msg, new SsjjFNParams());
                }

            }
        });
    }

    /**
     * Copies three named values into new SDK params, then relays every callback the SDK makes.
     * Each relayed callback carries extras that depend on the code, plus a "_keep_" marker.
     */
    private void showHFGame(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        SsjjHaiWaiParams hwParams = new SsjjHaiWaiParams();
        // With null params the SDK is never called. The listener gets 1 with "_keep_" set to
        // "false".
        if (params != null) {
            String hFGameId = params.get("hw_param_hFGameId");
            String hFGameMode = params.get("hw_param_hFGameMode");
            String hFGameChapter = params.get("hw_param_hFGameChapter");
            hwParams.add("hFGameId", hFGameId);
            hwParams.add("hFGameMode", hFGameMode);
            hwParams.add("hFGameChapter", hFGameChapter);
            Welvaren.getInstance().showHFGame(activity, hwParams, new SsjjHaiWaiListener() {
                public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                    SsjjFNParams ssjjFNParams = new SsjjFNParams();
                    // Code 109 carries exit info and is the only SDK code after which "_keep_"
                    // stays "false".
                    if (code == 109) {
                        ssjjFNParams.put("hw_param_hFGameExitInfo", data.get("hFGameExitInfo"));
                        ssjjFNParams.put("_keep_", "false");
                    } else if (code == 104) {
                        String eventLog = data.get("data");
                        if (eventLog != null) {
                            SsjjFNParams logParams = new SsjjFNParams();
                            logParams.fromJson(eventLog);
                            LogUtil.i("打点自定义日志：" + eventLog);
                            FNLog2Manager.getInstance().logCustomEventAdv("hfgame", logParams);
                            ssjjFNParams.put("data", eventLog);
                        }
                    } else if (code == 105) {
                        ssjjFNParams.put("role_id", data.get("hfGameRoleId"));
                    }

                    // Every code other than 109, including 0 and codes not handled above, is
                    // marked "_keep_" = "true". For example, code 105 gives the caller {role_id,
                    // _keep_="true"}.
                    if (code != 109) {
                        ssjjFNParams.put("_keep_", "true");
                    }

                    if (listener != null) {
                        // The SDK code reaches the caller unchanged, so 104, 105 and 109 arrive as
                        // they are, not mapped to 0 or 1.
                        listener.onCallback(code, msg, ssjjFNParams);
                    }

                }
            });
        } else if (listener != null) {
            SsjjFNParams ssjjFNParams = new SsjjFNParams();
            ssjjFNParams.put("_keep_", "false");
            listener.onCallback(1, "show hf game failed", ssjjFNParams);
        }

    }

    /**
     * Opens the forum page and never calls the listener.
     */
    private void openGameBbs(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        String url = params.get("hw_param_url");
        String title = params.get("hw_param_title");
        // Nothing happens when the activity is null or the url is null or empty. A missing title
        // is sent as an empty string.
        if (activity != null && !TextUtils.isEmpty(url)) {
            if (title == null) {
                title = "";
            }

            Welvaren.getInstance().openBBS(activity, url, title);
        }

    }

    /**
     * Registers a standing state callback with the SDK rather than making a one-off request. Each
     * notification from the SDK becomes code 0 with the unread count, whatever code the SDK sent.
     * The count is passed on as a string, unchanged.
     */
    private void setCallbackHWCustomerServiceState(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        Welvaren.getInstance().setCustomerServicesStateCallback(new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (listener != null) {
                    String amount = data.get("unreadMessageCount");
                    SsjjFNParams ssjjFNParams = new SsjjFNParams();
                    ssjjFNParams.put("unreadMessageCount", amount);
                    listener.onCallback(0, "推送成功", ssjjFNParams);
                }

            }
        });
    }

    /**
     * Pass-through like getCzkgInfo: the whole parameter set goes out, and the code, message and
     * all returned entries come back unchanged.
     */
    private void openSdkWebview(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
        Welvaren.getInstance().openSdkWebview(activity, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                SsjjFNParams ssjjFNParams = FNSpecialAdapterHW.this.convertSsjjHaiWaiParams(data);
                if (listener != null) {
                    listener.onCallback(code, msg, ssjjFNParams);
                }

            }
        });
    }

    /**
     * Never contacts the SDK. Each call reports code 1 with "no update" at once, whatever the
     * transform switch says.
     */
    private void checkUpdate(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        if (listener != null) {
            listener.onCallback(1, "no update", new SsjjFNParams());
        }

    }

    private void joinVkGroup(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        String groupId = params.get("hw_param_vk_group_id");
        // Rejects missing, empty and non-digit ids before they reach Integer.parseInt below.
        if (TextUtils.isEmpty(groupId) || !TextUtils.isDigitsOnly(groupId)) {
            LogUtil.e("Invalid groupId: " + groupId);
            if (listener != null) {
                // Invalid input is reported as failure under the transform switch, with null
                // params and the bad id in the message.
                if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                    listener.onCallback(1, "Invail groupId: " + groupId, null);
                } else {
                    listener.onCallback(0, "Invail groupId: " + groupId, null);
                }
            }

        } else {
            // The group link is read but not checked; it goes to the SDK even when null.
            String groupLink = params.get("hw_param_vk_group_link");
            Welvaren.getInstance().joinVKGroup(activity, Integer.parseInt(groupId), groupLink, new SsjjHaiWaiListener() {
                public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                    if (listener != null) {
                        if (code == 0) {
                            LogUtil.i("Join vk group successful");
                            if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                listener.onCallback(0, "Join vk group success", null);
                            } else {
                                listener.onCallback(1, "Join vk group success", null);
                            }
                        } else {
                            LogUtil.e("Join vk group fail: " + msg);
                            if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                listener.onCallback(1, msg, null);
                            } else {
                                listener.onCallback(0, msg, null);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Schedules the SDK request with runOnUiThread a second time. Since invoke already runs on the
     * UI thread, Android runs the action at once. With a null activity there is no request and no
     * callback.
     */
    private void getFirebaseToken(final Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Welvaren.getInstance().getFireBaseData(activity, new SsjjHaiWaiListener() {
                        public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                            // On success the SDK's "firebaseToken" is handed back under
                            // "hw_param_firebaseToken". On failure the params are empty. Both log
                            // lines are written only when a listener exists.
                            if (code == 0) {
                                String token = data.get("firebaseToken");
                                SsjjFNParams params = new SsjjFNParams();
                                params.put("hw_param_firebaseToken", token);
                                if (listener != null) {
                                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                        listener.onCallback(0, "FirebaseToken获取成功", params);
                                    } else {
                                        listener.onCallback(1, "FirebaseToken获取成功", params);
                                    }

                                    LogUtil.i("FirebaseToken获取成功");
                                }
                            } else if (listener != null) {
                                SsjjFNParams params = new SsjjFNParams();
                                if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                    listener.onCallback(1, "FirebaseToken获取失败", params);
                                } else {
                                    listener.onCallback(0, "FirebaseToken获取失败", params);
                                }

                                LogUtil.e("FirebaseToken获取失败");
                            }

                        }
                    });
                }
            });
        }

    }

    /**
     * The cafe url comes from the FN config key "cafeForumUrl", not from params, and the listener
     * is never called.
     */
    private void showCafePage(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        String cafeUrl = FNPlatInternalMgr.getStringFnConfig("cafeForumUrl");
        Welvaren.getInstance().showCafePage(activity, cafeUrl);
    }

    /**
     * Takes no input from params and gives no callback.
     */
    private void showActivityFullBanner(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        Welvaren.getInstance().showNaverSdkFullBanner(activity);
    }

    /**
     * Passes four values straight from params, null where a key is absent, and gives no callback.
     * params must be non-null because it is read directly.
     */
    private void openCustomerServices(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        String serverID = params.get("hw_param_serverId");
        String roleID = params.get("hw_param_roleId");
        String storyNode = params.get("hw_param_storyNode");
        String ext = params.get("hw_param_ext");
        Welvaren.getInstance().openCustomerServices(activity, serverID, roleID, storyNode, ext);
    }

    /**
     * On success four SDK fields are handed back under names with the "hw_param_bind_" prefix. The
     * SDK message is forwarded on both paths, and codes follow the transform switch.
     */
    private void bindTempAccount(Activity activity, final SsjjFNListener listener) {
        Welvaren.getInstance().bindTmpAccount(activity, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    String username = data.get("username");
                    String timeStamp = data.get("timestamp");
                    String suid = data.get("suid");
                    String suidSignStr = data.get("suidSignStr");
                    if (listener != null) {
                        SsjjFNParams params = new SsjjFNParams();
                        params.put("hw_param_bind_username", username);
                        params.put("hw_param_bind_timestamp", timeStamp);
                        params.put("hw_param_bind_suid", suid);
                        params.put("hw_param_bind_suidSignStr", suidSignStr);
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, msg, params);
                        } else {
                            listener.onCallback(1, msg, params);
                        }

                        LogUtil.i("bind temp account successful");
                    }
                } else if (listener != null) {
                    SsjjFNParams params = new SsjjFNParams();
                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                        listener.onCallback(1, msg, params);
                    } else {
                        listener.onCallback(0, msg, params);
                    }

                    LogUtil.i("bind temp account failed");
                }

            }
        });
    }

    /**
     * Codes here are fixed, 0 for success and 1 for failure, whatever the transform switch says,
     * and the params are null.
     */
    private void uploadEmail(Activity activity, final SsjjFNListener listener) {
        Welvaren.getInstance().uploadEmail(activity, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    if (listener != null) {
                        listener.onCallback(0, msg, null);
                        LogUtil.i("upload email successful");
                    }
                } else if (listener != null) {
                    listener.onCallback(1, msg, null);
                    LogUtil.e("upload email failed");
                }

            }
        });
    }

    /**
     * Serves both hw_api_cancelUser and hw_api_deleteAccount by calling the SDK's cancelUser. Like
     * uploadEmail, it uses fixed 0 and 1 codes with null params.
     */
    private void deleteAccount(Activity activity, final SsjjFNListener listener) {
        Welvaren.getInstance().cancelUser(activity, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    if (listener != null) {
                        listener.onCallback(0, msg, null);
                        LogUtil.i("cancel user successful");
                    }
                } else if (listener != null) {
                    listener.onCallback(1, msg, null);
                    LogUtil.e("cancel user failed");
                }

            }
        });
    }

    /**
     * The image path is sent twice: as the first argument and, together with every other entry,
     * inside the converted params. The activity is not passed to the SDK.
     */
    private void uploadHeadImage(final Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        String imagePath = params.get("hw_param_imagePath");
        SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
        Welvaren.getInstance().uploadHeadImage(imagePath, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                LogUtil.i("上传结果，code: " + code + " ,msg: " + msg);
                if (code == 0) {
                    // On success every entry the SDK returned is forwarded. On failure the caller
                    // gets empty params and the SDK message behind a fixed prefix.
                    SsjjFNParams ssjjFNParams = FNSpecialAdapterHW.this.convertSsjjHaiWaiParams(data);
                    LogUtil.i("上传成功: " + ssjjFNParams.toJson());
                    if (listener != null) {
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, "upload image success", ssjjFNParams);
                        } else {
                            listener.onCallback(1, "upload image success", ssjjFNParams);
                        }
                    }
                } else if (listener != null) {
                    SsjjFNParams ssjjFNParams = new SsjjFNParams();
                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                        listener.onCallback(1, "upload image failed: " + msg, ssjjFNParams);
                    } else {
                        listener.onCallback(0, "upload image failed: " + msg, ssjjFNParams);
                    }

                    LogUtil.e("上传失败，code: " + code + " ,msg: " + msg);
                }

            }
        });
    }

    /**
     * The requested output path is sent both as an argument and inside the converted params. On
     * success the caller gets the path the SDK result holds under the same key, which need not be
     * the one requested.
     */
    private void pickImageFromCamera(final Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        String outputPath = params.get("hw_param_camera_outputPath");
        SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
        Welvaren.getInstance().pickImageFromCamera(activity, outputPath, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                LogUtil.i("拍照结果，code: " + code + " ,msg: " + msg);
                if (code == 0) {
                    String resultPath = data.get("hw_param_camera_outputPath");
                    if (listener != null) {
                        SsjjFNParams params = new SsjjFNParams();
                        params.put("hw_param_camera_outputPath", resultPath);
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, "pick image from camera success", params);
                        } else {
                            listener.onCallback(1, "pick image from camera success", params);
                        }

                        LogUtil.i("pick image from camera successful");
                    }
                } else if (listener != null) {
                    SsjjFNParams ssjjFNParams = new SsjjFNParams();
                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                        listener.onCallback(1, "pick image from camera failed: " + msg, ssjjFNParams);
                    } else {
                        listener.onCallback(0, "pick image from camera failed: " + msg, ssjjFNParams);
                    }

                    LogUtil.e("pick image from camera failed:" + msg);
                }

            }
        });
    }

    /**
     * Takes nothing from params. The chosen image's path comes back under
     * "hw_param_local_outputPath".
     */
    private void pickImageFromLocal(final Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        Welvaren.getInstance().pickImageFromLocal(activity, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                LogUtil.i("选择图片结果，code: " + code + " ,msg: " + msg);
                if (code == 0) {
                    String outputPath = data.get("hw_param_local_outputPath");
                    if (listener != null) {
                        SsjjFNParams params = new SsjjFNParams();
                        params.put("hw_param_local_outputPath", outputPath);
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, "pick image from local success", params);
                        } else {
                            listener.onCallback(1, "pick image from local success", params);
                        }

                        LogUtil.i("pick image from local successful");
                    }
                } else if (listener != null) {
                    SsjjFNParams ssjjFNParams = new SsjjFNParams();
                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                        listener.onCallback(1, "pick image from local failed: " + msg, ssjjFNParams);
                    } else {
                        listener.onCallback(0, "pick image from local failed: " + msg, ssjjFNParams);
                    }

                    LogUtil.e("pick image from local failed:" + msg);
                }

            }
        });
    }

    /**
     * Both paths are final so the callback can read imagePath. Code 0 with null data counts as
     * failure. On either failure the original imagePath is returned under
     * "hw_param_crop_outputPath"; for example, a failed crop of "a.jpg" returns "a.jpg" there.
     */
    private void pickImageFromCrop(final Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        final String imagePath = params.get("hw_param_imagePath");
        final String outputPath = params.get("hw_param_crop_outputPath");
        SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
        Welvaren.getInstance().pickImageFromCrop(activity, imagePath, outputPath, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                LogUtil.i("裁剪结果，code: " + code + " ,msg: " + msg);
                if (code == 0) {
                    if (data != null) {
                        // This local hides the outer outputPath, so the value reported is the one
                        // the SDK returned, not the one requested.
                        String outputPath = data.get("hw_param_crop_outputPath");
                        if (listener != null) {
                            SsjjFNParams params = new SsjjFNParams();
                            params.put("hw_param_crop_outputPath", outputPath);
                            if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                listener.onCallback(0, "pick image from crop success", params);
                            } else {
                                listener.onCallback(1, "pick image from crop success", params);
                            }

                            LogUtil.i("pick image from crop successful");
                        }
                    } else if (listener != null) {
                        SsjjFNParams ssjjFNParams = new SsjjFNParams();
                        ssjjFNParams.put("hw_param_crop_outputPath", imagePath);
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(1, "pick image from crop failed: data = null", ssjjFNParams);
                        } else {
                            listener.onCallback(0, "pick image from crop failed: data = null", ssjjFNParams);
                        }

                        LogUtil.e("pick image from crop failed:" + msg);
                    }
                } else if (listener != null) {
                    SsjjFNParams ssjjFNParams = new SsjjFNParams();
                    ssjjFNParams.put("hw_param_crop_outputPath", imagePath);
                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                        listener.onCallback(1, "pick image from crop failed: " + msg, ssjjFNParams);
                    } else {
                        listener.onCallback(0, "pick image from crop failed: " + msg, ssjjFNParams);
                    }

                    LogUtil.e("pick image from crop failed:" + msg);
                }

            }
        });
    }

    /**
     * Both outcomes are posted to a Handler on the main Looper, so the listener runs on the main
     * thread whichever thread the SDK calls back on. That is why code, msg and data are final.
     */
    private void getHeadImage(final Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        String imageUrl = params.get("hw_param_imageUrl");
        Welvaren.getInstance().getHeadImage(activity, imageUrl, new SsjjHaiWaiListener() {
            public void onCallback(final int code, final String msg, final SsjjHaiWaiParams data) {
                if (code == 0) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            // The image comes back as an object rather than a string, so getObj
                            // and putObj carry it instead of the string map.
                            Object imageData = data.getObj("imageData");
                            if (listener != null) {
                                SsjjFNParams params = new SsjjFNParams();
                                params.putObj("hw_param_imageData", imageData);
                                if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                    listener.onCallback(0, msg, params);
                                } else {
                                    listener.onCallback(1, msg, params);
                                }

                                LogUtil.i("get head image successful");
                            }
                        }
                    });
                } else {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                SsjjFNParams params = new SsjjFNParams();
                                if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                    listener.onCallback(1, msg, params);
                                } else {
                                    listener.onCallback(0, msg, params);
                                }

                                LogUtil.e("get head image failed");
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Codes follow the transform switch. The SDK's result data is dropped and empty params are
     * sent.
     */
    private void storePraiseGuide(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
        Welvaren.getInstance().storePraiseGuide(activity, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    if (listener != null) {
                        SsjjFNParams params = new SsjjFNParams();
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, msg, params);
                        } else {
                            listener.onCallback(1, msg, params);
                        }

                        LogUtil.i("store praise guide successful");
                    }
                } else if (listener != null) {
                    SsjjFNParams params = new SsjjFNParams();
                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                        listener.onCallback(1, msg, params);
                    } else {
                        listener.onCallback(0, msg, params);
                    }

                    LogUtil.e("store praise guide failed");
                }

            }
        });
    }

    /**
     * Calls the same SDK storePraiseGuide as storePraiseGuide but uses fixed codes. Success gives
     * 0 with an empty message; failure gives 1 with the SDK message.
     */
    private void storeGuide(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
        Welvaren.getInstance().storePraiseGuide(activity, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    if (listener != null) {
                        SsjjFNParams params = new SsjjFNParams();
                        listener.onCallback(0, "", params);
                        LogUtil.i("store praise guide successful");
                    }
                } else if (listener != null) {
                    SsjjFNParams params = new SsjjFNParams();
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null on.
                    listener.onCallback(1, msg + "", params);
                    LogUtil.e("store praise guide failed");
                }

            }
        });
    }

    /**
     * Ignores params. Only the SDK's code and message reach the caller, with the code following
     * the transform switch.
     */
    private void storePraise(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        Welvaren.getInstance().storePraise(activity, new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (code == 0) {
                    if (listener != null) {
                        SsjjFNParams params = new SsjjFNParams();
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, msg, params);
                        } else {
                            listener.onCallback(1, msg, params);
                        }

                        LogUtil.i("store praise successful");
                    }
                } else if (listener != null) {
                    SsjjFNParams params = new SsjjFNParams();
                    if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                        listener.onCallback(1, msg, params);
                    } else {
                        listener.onCallback(0, msg, params);
                    }

                    LogUtil.e("store praise failed");
                }

            }
        });
    }

    /**
     * Every share and like setting comes from the FN config, not from params. Only the role and
     * server ids come from params, so params must be non-null. One listener serves both dialogs.
     */
    private void showShareAndLike(Activity activity, final SsjjFNParams params, final SsjjFNListener listener, String type) {
        LogUtil.i("调用showShareAndLike：" + type);
        final SsjjHaiWaiParams hwParams = new SsjjHaiWaiParams();
        hwParams.add("fbPageId", FNPlatInternalMgr.getStringFnConfig("fbPageId"));
        hwParams.add("fbLikeUrl", FNPlatInternalMgr.getStringFnConfig("fbLikeUrl"));
        hwParams.add("fbShareLink", FNPlatInternalMgr.getStringFnConfig("fbShareLink"));
        hwParams.add("fbShareImageUrl", FNPlatInternalMgr.getStringFnConfig("fbShareImageUrl"));
        // vkJoinGroupID is the only integer setting, so it is added as an object rather than as a
        // string.
        hwParams.addObj("vkJoinGroupID", FNPlatInternalMgr.getIntFnConfig("vkJoinGroupID"));
        hwParams.add("vkJoinGroupLink", FNPlatInternalMgr.getStringFnConfig("vkJoinGroupLink"));
        hwParams.add("vkShareTitle", FNPlatInternalMgr.getStringFnConfig("vkShareTitle"));
        hwParams.add("vkShareLink", FNPlatInternalMgr.getStringFnConfig("vkShareLink"));
        hwParams.add("vkShareImageUrl", FNPlatInternalMgr.getStringFnConfig("vkShareImageUrl"));
        hwParams.add("vkShareDescription", FNPlatInternalMgr.getStringFnConfig("vkShareDescription"));
        String roleId = params.get("hw_param_fb_roleId");
        String serverId = params.get("hw_param_fb_serverId");
        SsjjHaiWaiListener shareListener = new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                if (listener != null) {
                    SsjjFNParams ssjjFNParams = new SsjjFNParams();
                    // The caller's message is the "msg" entry of the SDK data, not the SDK's own
                    // msg argument. It stays null when data is null, and the params are then
                    // empty.
                    String resultMsg = null;
                    if (data != null) {
                        resultMsg = data.get("msg");
                        ssjjFNParams.put("type_shared", data.get("type_shared"));
                        ssjjFNParams.put("msg", resultMsg);
                    }

                    if (code == 0) {
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, resultMsg, ssjjFNParams);
                        } else {
                            listener.onCallback(1, resultMsg, ssjjFNParams);
                        }

                        LogUtil.i("show share and like successful");
                    } else {
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(1, resultMsg, ssjjFNParams);
                        } else {
                            listener.onCallback(0, resultMsg, ssjjFNParams);
                        }

                        LogUtil.e("show share and like failed");
                    }

                }
            }
        };
        // Only the exact string "share" picks the share dialog; "like" and any other value open
        // the like dialog.
        if ("share".equals(type)) {
            Welvaren.getInstance().showShareDialog(activity, hwParams, roleId, serverId, shareListener);
        } else {
            Welvaren.getInstance().showLikeDialog(activity, hwParams, roleId, serverId, shareListener);
        }

    }

    /**
     * Reports a purchase unless logPayFinish has already reported one. The order id is written
     * under both "event_purchase_orderId" and "event_order_id". Its own flag does not block it, so
     * repeated calls each report again.
     */
    @Deprecated
    private void logPaySuccess(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        if (!isUseLogPayFinish) {
            String price = "";
            String orderId = "";
            // With null params both values are sent as empty strings.
            if (params != null) {
                price = params.get("hw_param_log_money");
                orderId = params.get("hw_param_order_id");
            }

            Map<String, Object> hwParams = new HashMap();
            hwParams.put("event_purchase_amount", price);
            hwParams.put("event_purchase_orderId", orderId);
            hwParams.put("event_order_id", orderId);
            Welvaren.getInstance().purchaseEvent(activity, hwParams);
            isUseLogPaySuc = true;
            LogUtil.i("logPaySuccess：price=" + price + ",orderId=" + orderId);
        }

    }

    /**
     * Reads money and order id under "param_pay_" keys, not the "hw_param_" keys logPaySuccess
     * uses, and writes the order id only under "event_order_id". Example: if logPayFinish runs
     * first, isUseLogPayFinish becomes true and every later logPaySuccess sends nothing.
     */
    private void logPayFinish(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        if (!isUseLogPaySuc) {
            String price = "";
            String orderId = "";
            if (params != null) {
                price = params.get("param_pay_money");
                orderId = params.get("param_pay_orderid");
            }

            Map<String, Object> hwParams = new HashMap();
            hwParams.put("event_purchase_amount", price);
            hwParams.put("event_order_id", orderId);
            Welvaren.getInstance().purchaseEvent(activity, hwParams);
            isUseLogPayFinish = true;
            LogUtil.i("logPayFinish：price=" + price + ",orderId=" + orderId);
        }

    }

    /**
     * These three log calls pass null as the SDK's second argument, ignore params and never call
     * the listener.
     */
    private void logloadStartBeforeLogin(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("logloadStartBeforeLogin");
        Welvaren.getInstance().loadStartBeforeLoginLog(activity, null);
    }

    private void logloadFinishBeforeLogin(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("logloadFinishBeforeLogin");
        Welvaren.getInstance().loadFinishBeforeLoginLog(activity, null);
    }

    private void logClickEnterGame(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("logClickEnterGame");
        Welvaren.getInstance().clickEnterLog(activity, null);
    }

    /**
     * Routed by invoke, but does no work and sends no callback.
     */
    private void loginServerLog(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
    }

    /**
     * params must be non-null. A missing role name or id is put into the map as null.
     */
    private void logRoleLogin(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("logRoleLogin");
        String roleName = params.get("hw_param_log_roleName");
        String roleId = params.get("hw_param_log_roleId");
        Map<String, Object> hwParams = new HashMap();
        hwParams.put("event_role_name", roleName);
        hwParams.put("event_role_id", roleId);
        Welvaren.getInstance().roleLoginLog(activity, hwParams);
    }

    /**
     * With null params an empty content id is sent.
     */
    private void logFinishGuide(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        String contentId = "";
        if (params != null) {
            contentId = params.get("hw_param_logFinishGuide_contentId");
        }

        Map<String, Object> hwParams = new HashMap();
        hwParams.put("event_finish_guide_content_id", contentId);
        Welvaren.getInstance().finishGuideEvent(activity, hwParams);
    }

    /**
     * These three events send empty maps and ignore both params and the listener.
     */
    private void logMarry(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        Welvaren.getInstance().marryEvent(activity, new HashMap());
    }

    private void logJoinGangs(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        Welvaren.getInstance().joinGangsEvent(activity, new HashMap());
    }

    private void logSpeakWorld(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        Welvaren.getInstance().speakWorld(activity, new HashMap());
    }

    /**
     * Only the event name is sent. params must be non-null, and there is no callback.
     */
    private void logEventLog(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        String eventName = params.get("hw_param_logEventName");
        Welvaren.getInstance().eventLog(activity, eventName);
    }

    /**
     * The SDK answers at once with a boolean, so the listener is called before this method
     * returns, with null params.
     */
    private void selectLanguage(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        String lanVal = params.get("hw_param_language_type");
        boolean isSuccess = Welvaren.getInstance().selectLanguage(activity, lanVal);
        if (listener != null) {
            if (isSuccess) {
                if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                    listener.onCallback(0, "Switch success", null);
                } else {
                    listener.onCallback(1, "Switch success", null);
                }
            } else if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                listener.onCallback(1, "Switch fail", null);
            } else {
                listener.onCallback(0, "Switch fail", null);
            }
        }

    }

    /**
     * Answers the region under "hw_param_region". Result codes follow the transform switch.
     */
    private void getRegionInfo(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        if (listener != null) {
            SsjjFNParams result = new SsjjFNParams();
            // getRegion is called twice: once for the value under the key and once for the
            // message.
            result.put("hw_param_region", getRegion());
            listener.onCallback(FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false) ? 0 : 1, getRegion(), result);
        }
    }

    /**
     * The SDK is queried only when a listener exists, and the answer is immediate. An ad that is
     * not available is reported as failure with null params.
     */
    private void isRewardedVideoAvailable(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        if (listener != null) {
            boolean isAvailable = Welvaren.getInstance().isRewardedVideoAdAvailable();
            if (isAvailable) {
                if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                    listener.onCallback(0, "广告加载成功", null);
                } else {
                    listener.onCallback(1, "广告加载成功", null);
                }
            } else if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                listener.onCallback(1, "广告正在加载", null);
            } else {
                listener.onCallback(0, "广告正在加载", null);
            }
        }

    }

    /**
     * Without a listener nothing is done at all. A user who is not logged in gets an immediate
     * failure under the transform switch, and no video is requested.
     */
    private void showRewardedVideo(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        if (listener != null) {
            if (!Welvaren.getInstance().isLogin()) {
                if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                    listener.onCallback(1, "Please login first", null);
                } else {
                    listener.onCallback(0, "Please login first", null);
                }

            } else {
                // Placement name and position are read only after the login check has passed.
                String placementName = params.get("hw_param_video_placementName");
                String positionId = params.get("hw_param_video_position");
                Welvaren.getInstance().showRewardedVideoAd(placementName, positionId, new SsjjHaiWaiListener() {
                    public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                        // On success four SDK fields are handed back under names with the
                        // "hw_param_video_" prefix. On failure the params are null.
                        if (code == 0) {
                            SsjjFNParams ssjjFNParams = new SsjjFNParams();
                            ssjjFNParams.put("hw_param_video_placementId", data.get("placementId"));
                            ssjjFNParams.put("hw_param_video_placementName", data.get("placementName"));
                            ssjjFNParams.put("hw_param_video_rewardName", data.get("rewardName"));
                            ssjjFNParams.put("hw_param_video_rewardAmount", data.get("rewardAmount"));
                            if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                                listener.onCallback(0, "Play video success", ssjjFNParams);
                            } else {
                                listener.onCallback(1, "Play video success", ssjjFNParams);
                            }
                        } else if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(1, "Play video fail", null);
                        } else {
                            listener.onCallback(0, "Play video fail", null);
                        }

                    }
                });
            }
        }

    }

    /**
     * Sends every entry of params. On success every entry of the SDK result comes back; on failure
     * the params are empty. Codes follow the transform switch.
     */
    private void translateContent(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        LogUtil.i("调用单个翻译接口...");
        Welvaren.getInstance().translateContent(activity, this.convertFnParams(params), new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                SsjjFNParams ssjjFNParams;
                if (code == 0) {
                    ssjjFNParams = FNSpecialAdapterHW.this.convertSsjjHaiWaiParams(data);
                    if (listener != null) {
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(0, msg, ssjjFNParams);
                        } else {
                            listener.onCallback(1, msg, ssjjFNParams);
                        }
                    }

                    LogUtil.i("翻译成功：" + msg);
                } else {
                    if (listener != null) {
                        if (FNPlatInternalMgr.getBooleanFnConfig("isTransformSpecialApiResultCode", false)) {
                            listener.onCallback(1, msg, new SsjjFNParams());
                        } else {
                            listener.onCallback(0, msg, new SsjjFNParams());
                        }
                    }

                    LogUtil.e("翻译失败：" + msg);
                }

            }
        });
    }

    /**
     * Batch content arrives under one key, either as a List of FNParam objects or as a plain
     * string. It is turned into a single string before the SDK call.
     */
    private void translateBatch(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        LogUtil.i("调用批量翻译接口...");
        Object contentObj;
        StringBuilder tempStr = new StringBuilder();

        try {
            List<FNParam> list = (List)params.getObj("hw_param_translate_content");
            // Builds an array by joining each element's toJson with commas. For example, two
            // elements whose toJson give A and B produce "[A,B]".
            if (list != null && !list.isEmpty()) {
                tempStr = new StringBuilder("[");

                for(int i = 0; i < list.size(); ++i) {
                    FNParam fnParam = list.get(i);
                    tempStr.append(fnParam.toJson());
                    if (i < list.size() - 1) {
                        tempStr.append(",");
                    }
                }

                tempStr.append("]");
            }
        } catch (Throwable e) {
            // Any Throwable discards partial output so the string fallback below applies. This
            // includes a ClassCastException when the value is not a List or an element is not an
            // FNParam.
            tempStr = new StringBuilder();
        }

        // An empty builder means a missing list, an empty list or a failed conversion. In those
        // cases the plain string value of the same key is used instead, or "" when there is none.
        contentObj = TextUtils.isEmpty(tempStr.toString()) ? new StringBuilder(TextUtils.isEmpty(params.get("hw_param_translate_content")) ? "" : params.get("hw_param_translate_content")) : tempStr;
        // Writes the string form back into params under the same key before the whole set is
        // converted for the SDK.
        params.put("hw_param_translate_content", ((StringBuilder)contentObj).toString());
        Welvaren.getInstance().translateBatch(activity, this.convertFnParams(params), new SsjjHaiWaiListener() {
            public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                SsjjFNParams ssjjFNParams;
                if (code == 0) {
                    ssjjFNParams = FNSpecialAdapterHW.this.convertSsjjHaiWaiParams(data);
                    if (listener != null) {
                        // Codes here are fixed at 0 and 1 and do not follow the transform switch.
                        listener.onCallback(0, msg, ssjjFNParams);
                    }
                } else if (listener != null) {
                    listener.onCallback(1, msg, new SsjjFNParams());
                }

            }
        });
    }

    /**
     * A null activity means no SDK call and no callback. Codes are fixed at 0 and 1 with fixed
     * messages.
     */
    private void getSdkData(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        if (activity != null) {
            SsjjHaiWaiParams ssjjHaiWaiParams = this.convertFnParams(params);
            Welvaren.getInstance().getSdkData(activity, ssjjHaiWaiParams, new SsjjHaiWaiListener() {
                public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                    if (code == 0) {
                        SsjjFNParams ssjjFNParams = FNSpecialAdapterHW.this.convertSsjjHaiWaiParams(data);
                        if (listener != null) {
                            listener.onCallback(0, "获取成功", ssjjFNParams);
                        }
                    } else if (listener != null) {
                        listener.onCallback(1, "获取失败", new SsjjFNParams());
                    }

                }
            });
        }

    }

    /**
     * Needs both an activity and a listener; otherwise nothing happens. The target method's
     * arguments must be an SsjjFNParams object stored under "hw_param_invoke_method_params". A
     * missing value becomes empty SDK params through convertFnParams.
     */
    private void invokeSdk(Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        if (activity != null && listener != null) {
            String method = params.get("hw_param_invoke_method_name");
            Object paramObj = params.getObj("hw_param_invoke_method_params");
            SsjjHaiWaiParams hwParams = this.convertFnParams((SsjjFNParams)paramObj);
            boolean isSuccess = Welvaren.getInstance().invoke(activity, method, hwParams, new SsjjHaiWaiListener() {
                public void onCallback(int code, String msg, SsjjHaiWaiParams data) {
                    if (code == 0) {
                        if (listener != null) {
                            SsjjFNParams params = new SsjjFNParams();
                            SsjjFNParams methodResult = new SsjjFNParams();
                            // The result entries are wrapped in their own SsjjFNParams and nested
                            // as one object under "hw_param_invoke_method_result".
                            methodResult.map().putAll(data.toStrMap());
                            methodResult.mapObj().putAll(data.toObjMap());
                            params.putObj("hw_param_invoke_method_result", methodResult);
                            listener.onCallback(0, msg, params);
                        }
                    } else {
                        listener.onCallback(1, msg, new SsjjFNParams());
                    }

                }
            });
            // When the SDK's invoke returns false, the caller gets code 1 with a message naming
            // the method.
            if (!isSuccess) {
                listener.onCallback(1, "method：" + method + " is not exist", new SsjjFNParams());
            }
        }

    }

    /**
     * Puts the object entries first and then the string entries into the new SDK params. Null
     * input gives empty params, never null.
     */
    private SsjjHaiWaiParams convertFnParams(SsjjFNParams params) {
        SsjjHaiWaiParams hwParams = new SsjjHaiWaiParams();
        if (params != null) {
            hwParams.toObjMap().putAll(params.mapObj());
            hwParams.toStrMap().putAll(params.map());
        }

        return hwParams;
    }

    /**
     * Builds a JSON object with four keys. If a put throws JSONException, the trace is printed and
     * the object is returned with only the keys added so far.
     */
    private JSONObject transformJson(String funcType, String apiName, String apiDescription, boolean needEditText) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("funcType", funcType);
            jsonObject.put("apiName", apiName);
            jsonObject.put("apiDescription", apiDescription);
            jsonObject.put("needEditText", needEditText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reverse of convertFnParams, putting the string map first and then the object map. Null input
     * gives empty params, so callbacks always hand the caller a non-null value.
     */
    private SsjjFNParams convertSsjjHaiWaiParams(SsjjHaiWaiParams hwParams) {
        SsjjFNParams params = new SsjjFNParams();
        if (hwParams != null) {
            params.map().putAll(hwParams.toStrMap());
            params.mapObj().putAll(hwParams.toObjMap());
        }

        return params;
    }
}
