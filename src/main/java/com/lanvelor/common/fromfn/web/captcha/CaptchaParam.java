package com.lanvelor.common.fromfn.web.captcha;

/**
 * What the captcha page needs: its id and url, close button, auto close on success, reload
 * delay (ms) and how many loads are tried.
 */
public class CaptchaParam {
    public String captchaId;
    public String url;
    public boolean showCloseBtn;
    public boolean autoClose;
    public int reLoadTime;
    public int allLoadCount;
}
