/*
 * Decides whether a login needs a second verification step and, if so, runs it in a web captcha
 * dialog, reporting each outcome to an IHWCaptchaResultListener together with a type code.
 * showHWCaptcha asks the server through isShowCaptcha. A "yes" answer leads to requestCaptchaPage,
 * which probes a signed captcha page request and, if it succeeds, builds the page URL and passes
 * it to showHWCaptchaImpl for CaptchaManager to display. Network, HTTP and parse failures along
 * this path end in onNoVerify, so login can continue. getImageVerityPic is a separate path that
 * shows an image-code dialog. The single instance comes from an enum holder and keeps the static
 * verifyType, the last captchaId and the last image dialog.
 */
package com.welvaren.base.plugin.base.login.verify;

import android.content.Context;

import com.lanvelor.common.fromfn.web.CaptchaManager;
import com.lanvelor.common.fromfn.web.captcha.CaptchaParam;
import com.lanvelor.common.fromfn.web.captcha.CaptchaResultListener;
import com.welvaren.base.plugin.base.Language;
import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.net.BgpManager;
import com.welvaren.base.plugin.base.utils.UserNameUtil;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.report.ReportManager;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 验证码中心
 */
public class CaptchaCenter {
    /**
     * Type codes handed to listener callbacks so the caller can tell which verification path
     * produced the result.
     */
    public static final String VERIFY_TYPE_SDK = "0";//图形验证码
    public static final String VERIFY_TYPE_FENG_KONG = "1";//风控验证码
    public static final String VERITY_TYPE_NO_VERIFY = "3";//不需要验证
    /**
     * Static and shared. It starts as the risk-control type, is set again on every web captcha
     * display, and is also what onLoadErr receives when showHWCaptcha gets no context.
     */
    private static String verifyType = VERIFY_TYPE_FENG_KONG;

    private CaptchaCenter() {
    }

    /**
     * The enum holder creates the instance once, when the enum is first initialised, which the JVM
     * makes thread-safe.
     */
    public static CaptchaCenter getInstance() {
        return CaptchaCenter.SingletonHolder.INSTANCE.getCenter();
    }


    /**
     * A null listener makes this a silent no-op. A null context reports onLoadErr before any
     * request is made. Otherwise the server's answer picks between the captcha page and
     * onNoVerify.
     */
    public void showHWCaptcha(final Context context, final String loginName, final String loginEntery, final IHWCaptchaResultListener listener) {
        if (listener == null) {
            return;
        }
        //1.输入参数非法属于是预先验证失败，直接调用失败
        if (context == null) {
            listener.onLoadErr(verifyType);
            return;
        }
        //2.请求接口判断是否走二次验证码逻辑
        isShowCaptcha(loginName, loginEntery, new SecondVerifyCallback() {
            @Override
            public void onShowCaptcha() {
                Ut.logBaseI("显示验二次证码");
                requestCaptchaPage(context, listener);
            }

            @Override
            public void onSkipCaptcha() {
                Ut.logBaseI("不显示二次验证码");
                listener.onNoVerify(VERITY_TYPE_NO_VERIFY);
            }
        });
    }


    /**
     * Posts the login entry type, plus the formatted user name only when it is non-empty. Only a
     * parsed result of "yes" (case-insensitive) calls onShowCaptcha. An unsuccessful HTTP status,
     * a server failure, a parse exception or a transport error all call onSkipCaptcha. The
     * callback may be null.
     */
    public void isShowCaptcha(String loginName, String loginEntery, final SecondVerifyCallback callback) {
        String username = UserNameUtil.format(loginName);
        RequestInfo requestInfo = AppInfo.getInstance().getCommonHttpRequestInfo("");
        HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST).url(ApiUrls.sIsShowGraphicsUrl)
                .headers(requestInfo.getHeaders()).params(requestInfo.getParams()).param("type", loginEntery).build();
        if (!Ut.isStringEmpty(username)) {
            request.getParams().put("user_name", username);
        }
        HttpHelper.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (response == null || !response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSkipCaptcha();
                    }
                    return;
                }
                ResponseParser.parse(response.getBody(), new ResponseParser.ParseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // Expects the parser to deliver the payload as a String.
                        handleResult((String) object);
                    }

                    @Override
                    public void onFailed(String msg, JSONObject data) {
                        if (callback != null) {
                            callback.onSkipCaptcha();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        Ut.logBaseException("43_captcha", e);
                        if (callback != null) {
                            callback.onSkipCaptcha();
                        }
                    }

                    public void handleResult(String result) {
                        if ("yes".equalsIgnoreCase(result)) {
                            if (callback != null) {
                                callback.onShowCaptcha();
                            }
                        } else {
                            Ut.logBaseE("无需获取二次验证码");
                            if (callback != null) {
                                callback.onSkipCaptcha();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                if (callback != null) {
                    callback.onSkipCaptcha();
                }
                // A transport failure is reported under its own code after the caller has already
                // been told to skip.
                ReportManager.getInstance().reportError(103026, error.getMessage());
            }
        });
    }

    public interface SecondVerifyCallback {
        void onShowCaptcha();

        void onSkipCaptcha();
    }

    public interface IHWCaptchaResultListener {
        void onVerifySuc(String vt, String vuserName, String vdata, String third_result, String api_code, String rc_v_code);

        void onVerifyFail(String vt, String rc_v_code, String third_result);

        void onNoVerify(String vt);

        void onLoadErr(String vt);

        void onVerifyCancel(String vt);
    }

    /**
     * Reloaded from manifest meta-data on each page request, falling back to the given default
     * value, and reused when the dialog is shown.
     */
    private String captchaId = "";
    private String captchaUrl = "https://captcha.example/fnw/captcha/show?id=YOUR_CAPTCHA_ID&uid=10001&mj=1&role_name=player&role_id=10001&server_id=1&fn_did=YOUR_DEVICE_ID&mno=China+Mobile+GSM&pid=1&client_id=YOUR_CLIENT_ID&screen=1600*900&nm=WIFI&did=YOUR_DEVICE_ID&cid=1&platform=android_cn&rid=YOUR_REQUEST_ID&oid=1&device_name=GM1900&os_version=7.1.2&aid=1&uid=1";

    //请求二次验证码链接
    private void requestCaptchaPage(final Context context, final IHWCaptchaResultListener listener) {
        String url = ApiUrls.sShowCaptchaUrl;
        captchaId = Ut.getMetaDataString(context, "com.welvaren.captcha.id", "YOUR_CAPTCHA_ID");
        RequestInfo info = AppInfo.getInstance().getCommonHttpRequestInfo("", false, true);
        // Example: an SDK language of "zh_tw" maps to "zh-tw" and is sent as "ZH-TW". A null
        // language is sent as an empty string.
        String language = transSdkLanguageToInternational(Language.getCurrentLanguage());
        // Signed and encrypted GET request. The user id comes from the current SdkManager user
        // info, so a logged-in user record must already exist.
        final HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.GET)
                .url(url).headers(info.getHeaders()).params(info.getParams())
                .param("mj", "0").param("id", captchaId).param("errout", "3")
                .param("os_version", "" + Ut.getOsVersion())
                .param("timeout", "2500").param("uid", SdkManager.getInstance().getUserInfo().suid).param("pid", AppInfo.getInstance().getFnPid())
                .param("lang", language != null ? language.toUpperCase(Locale.ROOT) : "")
                .param("new_plat", "1")
                .sign(true).encrypt(true).build();

        HttpHelper.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (response.isSuccessful()) {
                    // The request only checks that the page answers. On success, the same request
                    // is turned into a query string by Ut.encodeUrl and appended after '?', so the
                    // dialog loads the page with identical parameters.
                    String param = Ut.encodeUrl(request);
                    String captchaUrl = url + "?" + param;
                    showHWCaptchaImpl(context, captchaUrl, captchaId, listener);
                } else {
                    listener.onNoVerify(VERITY_TYPE_NO_VERIFY);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // On transport failure, login proceeds without verification and the failing
                // request is attached to the error report.
                listener.onNoVerify(VERITY_TYPE_NO_VERIFY);
                ReportManager.getInstance().reportError(103027, error.getMessage(), request);
            }
        });
    }

    /**
     * Marks the active type as risk control, then configures the dialog: a close button,
     * auto-close, a reload time of 5000 and at most 3 loads. The URL is rewritten by BgpManager.
     * The custom dialog is installed on CaptchaManager before showCaptcha is called.
     */
    private void showHWCaptchaImpl(final Context context, String url, String captchaId, final IHWCaptchaResultListener listener) {
        Ut.logBaseI("43_captcha", "captchaUrl:" + url);
        verifyType = VERIFY_TYPE_FENG_KONG;
        CaptchaParam param = new CaptchaParam();
        param.captchaId = captchaId;
        param.url = BgpManager.transformBgpUrl(url);
        param.showCloseBtn = true;
        param.autoClose = true;
        param.reLoadTime = 5000;
        param.allLoadCount = 3;

        CaptchaManager.getInstance().setCustomerDialog(new CaptchaCustomDialog());
        CaptchaManager.getInstance().showCaptcha(context, param, new CaptchaResultListener() {
            @Override
            public void onLoadErr() {
                Ut.logBaseI("验证码加载失败，走保底逻辑");
                ReportManager.getInstance().reportError(203030, "");
                if (listener != null) {
                    listener.onLoadErr(verifyType);
                }
            }

            @Override
            public void onVerifySucc(int code, String sessionId, String challenge, String mValidate, String ret_errmsg) {
                Ut.logBaseI("验证成功code:" + code);
                // Code 0 forwards sessionId as vdata, challenge as third_result, mValidate as
                // api_code and ret_errmsg as rc_v_code, with an empty user name. Any other code
                // becomes onVerifyFail, with mValidate in the rc_v_code slot and ret_errmsg in the
                // third_result slot.
                if (code == 0) {
                    listener.onVerifySuc(verifyType, "", sessionId, challenge, mValidate, ret_errmsg);
                } else {
                    Ut.logBaseI("验证过程有问题，走保底逻辑");
                    ReportManager.getInstance().reportError(203031, "");
                    if (listener != null) {
                        listener.onVerifyFail(verifyType, mValidate, ret_errmsg);
                    }
                }
            }

            @Override
            public void onVerifyFail(int code, String verifyTimes, String paramJson) {
                Ut.logBaseI("验证失败");
                ReportManager.getInstance().reportError(103029, "code:" + code + ",verifyTimes:" + verifyTimes + ",paramJson:" + paramJson);
                // Here verifyTimes fills the rc_v_code slot and paramJson fills the third_result
                // slot.
                listener.onVerifyFail(verifyType, verifyTimes, paramJson);
            }

            @Override
            public void onVerifyCancel() {
                Ut.logBaseI("验证取消");
                listener.onVerifyCancel(verifyType);
            }
        });
    }


    /**
     * A null context returns without notifying the listener. The typed code becomes vuserName and
     * the image key becomes vdata, reported under the image type "0". The dialog is kept in a
     * field, so each call replaces the previous one.
     */
    public void getImageVerityPic(Context context, final IHWCaptchaResultListener listener) {
        if (context == null) {
            return;
        }
        imageVerifyDialog = new ImageVerifyDialog(context);
        imageVerifyDialog.setListener(new ImageVerifyDialog.ImageVerifyListener() {
            @Override
            public void onInputSubmitted(String code, String key) {
                //验证码为输入的值
                Ut.logBaseI("输入验证码为：" + code);
                listener.onVerifySuc(VERIFY_TYPE_SDK, code, key, "", "", null);
            }

            @Override
            public void onPicLoadResult(boolean result) {
                // A failed image load lets login continue unverified. A true result is only
                // reported; the listener is not called.
                if (!result) {
                    Ut.logBaseI("图形获取验证码失败，直接通过，不用验证");
                    listener.onNoVerify(VERITY_TYPE_NO_VERIFY);
                    ReportManager.getInstance().reportError(103032, "");
                } else {
                    Ut.logBaseI("图形获取验证码刷新失败");
                    ReportManager.getInstance().reportError(103033, "");
                }
            }

            @Override
            public void onCancel() {
                Ut.logBaseI("图形验证码取消");
                listener.onVerifyCancel(VERIFY_TYPE_SDK);
            }
        });

        imageVerifyDialog.show(false);
    }

    private ImageVerifyDialog imageVerifyDialog;

    /**
     * sdk语言转换到国际的语言交互
     */
    public static String transSdkLanguageToInternational(String sdkLanguage) {
        String transResult = sdkLanguage;
        if ("jp".equalsIgnoreCase(transResult)) {
            transResult = "ja";
        }
        if ("zh_tw".equalsIgnoreCase(transResult)) {
            transResult = "zh-tw";
        }
        if ("zh_cn".equalsIgnoreCase(transResult)) {
            transResult = "zh-cn";
        }
        return transResult;
    }

    /**
     * Enum-based holder whose constructor runs once and creates the single CaptchaCenter.
     */
    private enum SingletonHolder {
        INSTANCE;
        private CaptchaCenter instance;

        SingletonHolder() {
            this.instance = new CaptchaCenter();
        }

        public CaptchaCenter getCenter() {
            return this.instance;
        }
    }
}
