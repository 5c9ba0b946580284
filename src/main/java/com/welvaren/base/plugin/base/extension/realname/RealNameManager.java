/*
 * Decides after login whether the current user must complete real-name verification, and drives
 * the flow that shows the form and checks the result again afterwards. One shared instance holds
 * the parsed config, which loadConfig must set before checkRealName does anything. checkRealName
 * picks a path from the user's new-user flag and the config scope. It then either opens the
 * verification view directly or, for FunTap, first asks the verify URL whether the user is already
 * verified. After a FunTap web form is submitted, the status is checked against the verify URL and
 * then the SDK check endpoint, and a negative answer reopens the view through retry, with
 * retryCount shared across all these asynchronous callbacks.
 */
package com.welvaren.base.plugin.base.extension.realname;

import android.app.Activity;
import android.content.Context;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.extension.realname.nativeui.RealNameNativeUi;
import com.welvaren.base.plugin.base.extension.realname.webview.RealNameWebViewActivity;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.FNSDKUtils;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;
import com.welvaren.utils.http.core.error.HttpError;

import org.json.JSONObject;

public class RealNameManager {

    /**
     * Created lazily by getInstance; every caller shares its config and retry counter.
     */
    private static RealNameManager instance;
    private RealNameConfig config;

    /**
     * The upper bound that retry checks; at Integer.MAX_VALUE the view is reopened on each
     * negative check until the counter reaches that value.
     */
    private final int retryLimit = Integer.MAX_VALUE;
    /**
     * Number of reopenings made by retry since the last reset; it is written from the HTTP and
     * view callbacks below, and set back to zero when the web or native flow ends in a pass, an
     * error or a view that failed to open.
     */
    private int retryCount;

    private RealNameManager() {
        retryCount = 0;
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static RealNameManager getInstance() {
        if(instance == null) {
            synchronized (RealNameManager.class) {
                if(instance == null) {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier config. If parse yields null, a default-constructed config is stored
     * instead, so after this call config is non-null and checkRealName goes on to its isEnabled
     * test.
     */
    public void loadConfig(JSONObject jsonObject) {
        config = new RealNameConfig().parse(jsonObject);
        if(config == null) {
            config = new RealNameConfig();
        }
    }

    public void checkRealName(final Context context) {
        // Without a prior loadConfig the whole check is skipped and no analytics event is logged.
        if(config == null) {
            Ut.logBaseI("RealName", "配置信息为空，不开启实名制");
            return;
        }

        if(config.isEnabled()) {
            Ut.logBaseI("RealName", "url：" + config.getVerifyUrl());
            // The token is masked in the log: it prints *** when set and nothing when empty.
            Ut.logBaseI("RealName", "token:" + (Ut.isStringEmpty(config.getToken()) ? "" : "***"));
            Ut.logBaseI("RealName", "scope:" + config.getScope());
            if(!Ut.isStringEmpty(config.getLocation())) {
                Ut.logBaseI("RealName", "location:" + config.getLocation());
            }
            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_enable", "");

            final UserInfo userInfo = SdkManager.getInstance().getUserInfo();
            // isNewUser is compared as a string: "1" marks a new user, and any other value,
            // including null, falls to the old-user branch because equalsIgnoreCase returns false
            // for null.
            if ("1".equalsIgnoreCase(userInfo.isNewUser)) {
                Ut.logBaseI("RealName", "新用户，需要实名制");
                FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_new_user_required", "");
                showRealNameView(context);
            } else {
                // With scope "newly" in any case only new users are verified; any other scope
                // value sends old users through verification as well.
                if("newly".equalsIgnoreCase(config.getScope())) {
                    Ut.logBaseI("RealName", "scope=newly，老用户无需实名制");
                    FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_old_user_exempted", "");
                    return;
                }

                Ut.logBaseI("RealName", "scope= "+ config.getScope() + "，老用户需要实名制");
                FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_old_user_required", "");
                // FunTap asks the verify URL first and shows the view only when it reports not
                // verified; a request or parse exception only logs an event and leaves the user
                // unprompted.
                if(config.isFunTap()) {    //fun tap实名制，调用平台接口校验实名状态
                    queryVerifyStatus(config.getVerifyUrl(), config.getToken(), new VerifyCallback() {
                        @Override
                        public void onVerifySuccess(String msg) {
                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_old_user_ft_verify_succ", "");
                        }

                        @Override
                        public void onVerifyFailed(String msg) {
                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_old_user_ft_verify_failed", "");
                            showRealNameView(context);
                        }

                        @Override
                        public void onVerifyException(String msg) {
                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_old_user_ft_verify_exception", "");
                        }
                    });
                } else if(config.isTravellet()) {
                    if(userInfo.isRealName()) {
                        FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_old_user_tl_verify_succ", "");
                    } else {
                        FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_old_user_tl_verify_failed", "");
                        showRealNameView(context);
                    }
                }
            }

        } else {
            // The disabled event carries scope and location in its detail string.
            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_disable", "scope:" + config.getScope() + ", location:" + config.getLocation());
            Ut.logBaseI("RealName", "不需要开启实名制");
        }
    }



    /**
     * GETs the verify URL with a bearer token and maps the reply to one of three callback
     * outcomes. An empty URL returns without invoking the callback, so none of the caller's
     * branches run and retryCount is left as it was.
     */
    private void queryVerifyStatus(final String url, String token, final VerifyCallback callback) {
        if(Ut.isStringEmpty(url)) {
            return;
        }

        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .method(HttpRequest.HttpMethod.GET)
                .header("Authorization", "Bearer " + token)
                .url(url)
                .retryOnFailure(false)
                .build();

        HttpHelper.getInstance().execute(httpRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if(response.isSuccessful()) {
                    try {
                        JSONObject jo = new JSONObject(response.getBody());
                        JSONObject dataJo = Ut.getJsonObject(jo, "data");
                        if(dataJo != null) {
                            // Example: {"data":{"is_complete":1}} reports success; {"data":{}}
                            // defaults is_complete to 0 and reports not verified; a body without
                            // data, unparseable JSON or a non-successful status reports an
                            // exception instead.
                            int isComplete = Ut.getJsonInt(dataJo, "is_complete", 0);
                            if(1 == isComplete) {
                                Ut.logBaseI("实名制成功");
                                if (callback != null) {
                                    callback.onVerifySuccess("实名制成功");
                                }
                            } else {
                                Ut.logBaseI("");
                                if (callback != null) {
                                    callback.onVerifyFailed("没有实名制");
                                }
                            }
                        } else {
                            Ut.logBaseI("data is null");
                            if(callback != null) {
                                callback.onVerifyException("实名制解析失败：data is null");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Ut.logBaseI("实名制信息解析失败");
                        if(callback != null) {
                            callback.onVerifyException("实名制解析失败");
                        }
                    }
                } else {
                    Ut.logBaseI("实名验证失败");
                    if (callback != null) {
                        callback.onVerifyException("实名制失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpError error) {
                Ut.logBaseI("实名制状态接口请求失败, code" +  error.getCode() + ", msg:" + error.getMessage());
                if(callback != null) {
                    callback.onVerifyException("实名制请求异常");
                }
            }
        });
    }

    /**
     * Chooses the view by provider: FunTap gets the web page at the configured view URL, and every
     * other config, Travellet or not, gets the native form.
     */
    private void showRealNameView(final Context context) {
        if(config == null) {
            Ut.logBaseI("RealName", "实名制配置信息为空，不开启实名制");
            return;
        }

        if(config.isFunTap()) {    //fun tap实名制打开webview
            Ut.logBaseI("打开funTap实名制界面");
            openRealNameWebView(context, config.getViewUrl());
        } else { //打开原生实名制界面
            Ut.logBaseI("打开Travellet实名制界面");
            showNativeRealNameUi(context);
        }
    }

    /**
     * Fetches the page once with skipParse before showing it, so the activity starts only when the
     * URL answers successfully; a non-successful or failed fetch logs rn_view_open_exception and
     * resets retryCount. context must be an Activity, or the cast inside the callback throws
     * ClassCastException.
     */
    private void openRealNameWebView(final Context context, final String url) {
        Ut.logBaseI("实名制链接：" + url);
        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpRequest.HttpMethod.GET)
                .skipParse(true)
                .retryOnFailure(false)
                .build();

        HttpHelper.getInstance().execute(httpRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if(response.isSuccessful()) {
                    Ut.logBaseI("实名制链接请求成功，打开webview");
                    // 打开webview
                    RealNameWebViewActivity.start((Activity) context, url, "2", new RealNameWebViewActivity.IRealNameWebViewListener() {
                        @Override
                        public void onRealNameFinish() {
                            // On submit the result is confirmed in two steps, the platform verify
                            // URL and then the SDK check endpoint. Only a negative answer from
                            // either step calls retry; a pass or an error ends the flow with
                            // retryCount cleared.
                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_view_submit", "");
                            // 先查询实名制状态
                            queryVerifyStatus(config.getVerifyUrl(), config.getToken(), new VerifyCallback() {
                                @Override
                                public void onVerifySuccess(String msg) {
                                    FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_ft_verify_succ_after_submit", "");
                                    // 校验sdk请求接口
                                    checkRealNameStatus(new CheckCallback() {
                                        @Override
                                        public void onCheckPassed(String msg) {
                                            Ut.logBaseI("RealName", "实名制成功");
                                            retryCount = 0;
                                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_verify_succ_after_submit", "");
                                        }

                                        @Override
                                        public void onCheckRetry(String msg) {
                                            Ut.logBaseI("RealName", "实名制失败，重新实名制");
                                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_verify_failed_after_submit", "");
                                            //重新实名制
                                            retry(context);
                                        }

                                        @Override
                                        public void onCheckError(String msg) {
                                            // A failed check request is treated as a pass, as the
                                            // log says, so an unreachable endpoint does not reopen
                                            // the form.
                                            Ut.logBaseI("RealName", "实名制异常，按成功处理, msg: " + msg);
                                            retryCount = 0;
                                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_verify_exception_after_submit", msg);
                                        }
                                    });
                                }

                                @Override
                                public void onVerifyFailed(String msg) {
                                    Ut.logBaseI("RealName", "未实名制，重新实名制");
                                    FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_ft_verify_failed_after_submit", "");
                                    //重新实名制
                                    retry(context);
                                }

                                @Override
                                public void onVerifyException(String msg) {
                                    FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_ft_verify_exception_after_submit", "");
                                    // Likewise, an exception from the verify URL after submit ends
                                    // the flow as if verified.
                                    retryCount = 0; // 接口请求异常，按成功处理
                                }
                            });
                        }

                        @Override
                        public void onRealNameLoadError() {
                            // Load errors and timeouts end the flow without a retry, so a page
                            // that cannot load is not reopened.
                            retryCount = 0;
                            Ut.logBaseE("RealName", "实名制webview加载失败");
                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_view_open_exception", "");
                        }

                        @Override
                        public void onRealNameTimeOut() {
                            retryCount = 0;
                            Ut.logBaseE("RealName", "实名制webview加载失败");
                            FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_view_open_timeout", "");
                        }
                    });
                } else {
                    retryCount = 0;
                    Ut.logBaseI("实名制链接请求失败, code" + response.getCode() + ", msg:" + response.getBody());
                    FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_view_open_exception", "code " + response.getCode() + ", msg:" + response.getBody());
                }
            }

            @Override
            public void onFailure(HttpError error) {
                retryCount = 0;
                Ut.logBaseI("实名制链接请求失败，code" + error.getCode() + "msg:" + error.getMessage());
                FNSDKUtils.logFNCustomLogEvent(context, "realname", "rn_view_open_exception", "code " + error.getCode() + ", msg:" + error.getMessage());
            }
        });

    }

    /**
     * 打开原生实名制UI
     */
    private void showNativeRealNameUi(final Context context) {


        // The native form reports only success; like the web path it casts context to Activity,
        // and a completed form clears retryCount.
        RealNameNativeUi.show((Activity) context, new RealNameNativeUi.NativeUiCallback() {
            @Override
            public void onRealNameSuccess() {
                Ut.logBaseI("RealName", "实名制成功");
                retryCount = 0;
            }
        });
    }

    /**
     * 重新校验实名制
     */
    private void retry(Context context) {
        // Example: after two negative checks retryCount goes 0, 1, 2, each time below the limit,
        // so showRealNameView runs again; reaching retryLimit instead resets the counter to 0
        // without reopening.
        retryCount++;
        if(retryCount < retryLimit) {   //重试
            showRealNameView(context);
        } else {    //超过重试次数
            retryCount = 0;
        }
    }

    /**
     * sdk请求校验实名接口
     */
    private void checkRealNameStatus(final CheckCallback callback) {
        // POSTs the common request params and headers to the SDK check endpoint; unlike the two
        // GETs above, this request does not call retryOnFailure(false).
        RequestInfo requestInfo = AppInfo.getInstance().getCommonHttpRequestInfo("");
        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .method(HttpRequest.HttpMethod.POST)
                .url(ApiUrls.sRealNameVerifiedCheckUrl)
                .params(requestInfo.getParams())
                .headers(requestInfo.getHeaders())
                .build();

        HttpHelper.getInstance().execute(httpRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                //请求接口成功
                ResponseParser.parse(response.getBody(), new ResponseParser.ParseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // ResponseParser hands over the decoded data as an Object, and this cast
                        // assumes it is a JSONObject.
                        JSONObject jsonObject = (JSONObject) data;
                        handleStatus(jsonObject);
                    }

                    @Override
                    public void onFailed(String errorCode, JSONObject jsonObject) {
                        Ut.logBaseI("RealName", "验证报错：" + errorCode);
                        if(callback != null) {
                            callback.onCheckError(errorCode);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        Ut.logBaseException("RealName", e);
                        if(callback != null) {
                            callback.onCheckError(e.getMessage());
                        }
                    }

                    public void handleStatus(JSONObject jsonObject) {
                        // A missing rns_status defaults to "yes". Only the exact lowercase "no"
                        // asks for a retry; "No", "yes" or any other value counts as passed.
                        String status = Ut.getJsonString(jsonObject, "rns_status", "yes");
                        if("no".equals(status)) {   //开启严格校验，没有验证通过，需重新验证
                            Ut.logBaseI("RealName", "开启严格校验，没有验证通过，需重新验证");
                            if(callback != null) {
                                callback.onCheckRetry("重新验证");
                            }
                        } else {    //yes
                            Ut.logBaseI("RealName", "验证通过");
                            if(callback != null) {
                                callback.onCheckPassed("验证成功");
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                // Transport failures also go to onCheckError, with the code and message joined
                // into one string.
                Ut.logBaseE("RealName", "realNameSubmit 请求失败：" + error.getCode() + ", msg:" + error.getMessage());
                if(callback != null) {
                    callback.onCheckError("code: " + error.getCode() + ", msg: " + error.getMessage());
                }
            }
        });
    }

    /**
     * Outcome of queryVerifyStatus: verified, not verified, or the status could not be determined
     * because of an HTTP failure or an unreadable body.
     */
    interface VerifyCallback {
        public void onVerifySuccess(String msg);
        public void onVerifyFailed(String msg);
        public void onVerifyException(String msg);
    }

    /**
     * Outcome of checkRealNameStatus: passed, a retry requested by rns_status "no", or a check
     * that failed to run.
     */
    interface CheckCallback {
        public void onCheckPassed(String msg);
        public void onCheckRetry(String msg);
        public void onCheckError(String msg);
    }
}
