/*
 * Asks the server to send a verification email for a user and passes the server's answer back
 * through ISendEmailCallback. EmailSendType supplies the send_type code for the purpose of the
 * email. sendVerifyEmail builds a POST from the common request info, the current language and the
 * formatted user name. It adds earlier verification results whose fields depend on rc_v_code, then
 * parses the response asynchronously. The boolean return only tells whether a request was
 * dispatched; the outcome arrives later through the callback.
 */
package com.welvaren.base.plugin.base.login.verify;

import com.welvaren.base.plugin.base.Language;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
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

import org.json.JSONObject;

/**
 * 邮箱验证
 *
 */
public class EMailVerify {
    /**
     * onSuccess receives the parsed server message. onFailed receives a server or exception
     * message, a fixed text, or an empty string when the error is null.
     */
    public interface ISendEmailCallback {

        public void onSuccess(String msg);

        public void onFailed(String msg);
    }

    /**
     * Purpose codes sent as send_type. UK ("-1") is the fallback for unrecognised codes.
     */
    public enum EmailSendType {
        REGISTER_EMAIL("1"),//注册邮箱
        FIND_PASSWORD("2"),//找回密码
        BIND_EMAIL("3"),//绑定邮箱
        CANCEL_USER("4"),//注销账号
        REAL_NAME("5"),//验证实名信息
        UK("-1"),
        ;

        private final String code;


        EmailSendType(String code) {
            this.code = code;
        }

        public String value(){return code;}

        /**
         * An instance method, so it is called through any constant. Example:
         * REGISTER_EMAIL.obtain("3") returns BIND_EMAIL, while obtain("9") or obtain(null) returns
         * UK.
         */
        public EmailSendType obtain(String code){
            if ("1".equals(code)){
                return REGISTER_EMAIL;
            }else if ("2".equals(code)){
                return FIND_PASSWORD;
            }else if ("3".equals(code)){
                return BIND_EMAIL;
            }else if ("4".equals(code)){
                return CANCEL_USER;
            }else if ("5".equals(code)){
                return REAL_NAME;
            }
            return UK;
        }
    }

    /**
     * 发送邮件
     *
     * @param callback       邮箱发送结果回调
     */
    public static boolean sendVerifyEmail(String loginName, String lastVerifyId, String lastVerifyData, String apiCode, String rc_v_code, EmailSendType sendType, final ISendEmailCallback callback) {
        // Returns true as soon as the request is queued, not when the email is sent. With an empty
        // loginName or a null sendType it returns false and calls onFailed with a localised
        // message instead.
        if (!Ut.isStringEmpty(loginName) && sendType != null) {
            String lang = Language.getCurrentLanguage();
            String username = UserNameUtil.format(loginName);
            Ut.logBaseI("邮箱参数信息," + lang + "," + username);
            RequestInfo requestInfo = AppInfo.getInstance().getCommonHttpRequestInfo("");

            HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder().url(ApiUrls.sEMailVerifyUrl).method(HttpRequest.HttpMethod.POST)
                    .headers(requestInfo.getHeaders()).params(requestInfo.getParams())
                    .param("spec_lang", lang).param("send_type", sendType.value())
                    .param("user_name", username);

            // With rc_v_code "1", verify_id and verify_data are sent. With "0", api_code and
            // verify_id are sent. Any other value, including null, sends neither set of fields,
            // only the base parameters.
            if ("1".equals(rc_v_code)) {
                builder.param("verify_id", lastVerifyId);
                builder.param("verify_data", lastVerifyData);
                builder.param("rc_v_code", rc_v_code);
            } else if ("0".equals(rc_v_code)) {
                builder.param("api_code", apiCode);
                builder.param("verify_id", lastVerifyId);
                builder.param("rc_v_code", rc_v_code);
            }

            final HttpRequest request = builder.build();

            // Logs the body before checking the status, so this branch relies on a non-null
            // response.
            HttpHelper.getInstance(10).execute(request, new HttpCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    Ut.logBaseI("邮箱验证信息： " + response.getBody());
                    if (response.isSuccessful()) {
                        ResponseParser.parse(response.getBody(), new ResponseParser.ParseCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // Expects the parsed payload to be a String and passes it to
                                // onSuccess unchanged.
                                handleResult((String) o);
                            }

                            @Override
                            public void onFailed(String msg, JSONObject data) {
                                if (callback != null) {
                                    callback.onFailed(msg);
                                }
                                // Server rejection, parse exception and unsuccessful HTTP status
                                // all report code 103034 with the request attached.
                                ReportManager.getInstance().reportError(103034, msg, request);
                            }

                            @Override
                            public void onException(Exception e) {
                                Ut.logBaseException(e);
                                if (callback != null) {
                                    callback.onFailed(e.getMessage());
                                }
                                ReportManager.getInstance().reportError(103034, e.getMessage(), request);
                            }

                            private void handleResult(String msg) {
                                if (callback != null) {
                                    callback.onSuccess(msg);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onFailed("获取验证码失败");
                        }
                        ReportManager.getInstance().reportError(103034, "get verify code failed", request);
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                    // Transport failures report under a different code that includes the error
                    // code, and they are reported only when an error object is present.
                    if (callback != null) {
                        String msg = error != null ? error.getMessage() : "";
                        callback.onFailed(msg);
                    }
                    if (error != null) {
                        ReportManager.getInstance().reportError(203035, error.getCode(), error.getMessage(), request);
                    }
                }
            });
            return true;
        } else {
            if (callback != null) {
                callback.onFailed(BaseLanguageUtils.getValue("輸入用戶名不能為空"));
            }
        }
        return false;
    }

}
