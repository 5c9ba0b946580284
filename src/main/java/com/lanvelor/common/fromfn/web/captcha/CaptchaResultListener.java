/*
 * Receives the captcha outcome from CaptchaManager: a load failure, a success, a failure, or a
 * cancel from the close button.
 */
package com.lanvelor.common.fromfn.web.captcha;

public interface CaptchaResultListener {
    void onLoadErr();

    void onVerifySucc(int code, String sessionId, String challenge, String validate, String errMsg);

    void onVerifyFail(int code, String verifyTimes, String paramJson);

    void onVerifyCancel();
}
