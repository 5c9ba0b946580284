package com.lanvelor.common.fromfn.web;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvelor.common.fromfn.web.base.ui.FNDialog;
import com.lanvelor.common.fromfn.web.base.ui.FNWebView;
import com.lanvelor.common.fromfn.web.captcha.CaptchaParam;
import com.lanvelor.common.fromfn.web.captcha.CaptchaResultListener;

/**
 * Shows the captcha page in a web dialog. The page reports by going to
 * ssjjsdk://captcha?result=succ|fail&code=..&sessionId=..&challenge=..&validate=..&errmsg=..
 * (fail: &verifyTimes=..&param=..). A page that fails to load is tried allLoadCount times,
 * reLoadTime ms apart, then reported as a load error.
 */
public class CaptchaManager {

    /** Makes the dialog the captcha page is shown in. */
    public interface CustomerDialog {
        /**
         * Called once per showCaptcha, and the content root is set on the dialog it returns.
         */
        Dialog createDialog(Context context);
    }

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static CaptchaManager instance;
    private CustomerDialog customerDialog;

    public static synchronized CaptchaManager getInstance() {
        if (instance == null) {
            instance = new CaptchaManager();
        }
        return instance;
    }

    public void setCustomerDialog(CustomerDialog dialog) {
        customerDialog = dialog;
    }

    public void showCaptcha(Context context, final CaptchaParam param, final CaptchaResultListener listener) {
        // A dialog set through setCustomerDialog only affects later calls; without one, the
        // FNDialog default is used.
        final Dialog dialog = customerDialog != null ? customerDialog.createDialog(context) : FNDialog.getDialog(context);
        final boolean[] done = {false};
        // Starts at 1 because the first load counts. With allLoadCount 3, the first two failures
        // each schedule a reload, and the third failure reports onLoadErr.
        final int[] loads = {1};
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (param.showCloseBtn) {
            Button close = new Button(context);
            close.setText("X");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss so that pending reloads and later redirects see the
                    // session as finished.
                    done[0] = true;
                    dialog.dismiss();
                    listener.onVerifyCancel();
                }
            });
            root.addView(close);
        }
        final FNWebView webView = new FNWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other URLs load normally, and once done is set, captcha redirects are also left
                // to the web view.
                if (url == null || !url.startsWith("ssjjsdk://captcha") || done[0]) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // A missing or non-numeric code becomes -1.
                int code = parseInt(uri.getQueryParameter("code"));
                if ("succ".equals(uri.getQueryParameter("result"))) {
                    // Without autoClose, done stays false and the dialog stays open, so the page
                    // can report again.
                    done[0] = param.autoClose;
                    if (param.autoClose) {
                        dialog.dismiss();
                    }
                    listener.onVerifySucc(code, uri.getQueryParameter("sessionId"), uri.getQueryParameter("challenge"),
                            uri.getQueryParameter("validate"), uri.getQueryParameter("errmsg"));
                } else {
                    // A failure neither closes the dialog nor sets done, so the page can let the
                    // user try again.
                    listener.onVerifyFail(code, uri.getQueryParameter("verifyTimes"), uri.getQueryParameter("param"));
                }
                return true;
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                if (done[0]) {
                    return;
                }
                if (loads[0] < param.allLoadCount) {
                    loads[0]++;
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the delay ends, because the dialog may have
                            // closed in the meantime.
                            if (!done[0]) {
                                view.loadUrl(param.url);
                            }
                        }
                    }, param.reLoadTime);
                    return;
                }
                // After onLoadErr, done blocks any later redirect or error from reporting as well.
                done[0] = true;
                dialog.dismiss();
                listener.onLoadErr();
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                done[0] = true;
                // not from inside the page's own callback
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.release();
                    }
                });
            }
        });
        dialog.setContentView(root);
        // Not cancelable, so the back key cannot close the dialog; only a result, the close button
        // or a load error ends it.
        dialog.setCancelable(false);
        dialog.show();
        webView.loadUrl(param.url);
    }

    /**
     * Returns -1 for null or non-numeric text, because Integer.parseInt throws
     * NumberFormatException for both.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }
}
