/*
 * Opens web pages in a WebDialog. The BBS and cafe pages are shown without a listener and report
 * nothing back. The SDK web view attaches a WelvarenDialogListener and turns each of its outcomes
 * into one listener answer. Its result values come from the page through the dialog's Bundle.
 */
package com.welvaren.base.plugin.base.extension.service;

import android.app.Activity;
import android.os.Bundle;

import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.net.DialogError;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.utils.Ut;

/**
 * Web pages the game opens: the game's BBS, the cafe forum and the SDK web view, whose page ends
 * by going to ssjjsdk://... with its result as the query.
 */
public class ServicePages {
    private static final String TAG = "ServicePages";

    /**
     * Passes a null listener, so nothing is reported back to the game when the page closes.
     */
    public static void openBBS(Activity activity, String url, String title) {
        WebDialog dialog = new WebDialog(activity, url, null);
        dialog.setFlag(true);
        dialog.show(title);
    }

    /**
     * An empty url is only logged: no page opens and, as there is no listener, the game is not
     * told.
     */
    public static void showCafePage(Activity activity, String url) {
        if (Ut.isStringEmpty(url)) {
            Ut.logBaseE(TAG, "cafe url is empty");
            return;
        }
        openBBS(activity, url, "");
    }

    /** hw_param_url, hw_param_title; answers 0 with the page's result, 1 on a load error, 2 when closed. */
    public static void openSdkWebview(Activity activity, SsjjHaiWaiParams params, final SsjjHaiWaiListener listener) {
        String url = params.get("hw_param_url");
        if (Ut.isStringEmpty(url)) {
            listener.onCallback(1, "url is empty", new SsjjHaiWaiParams());
            return;
        }
        String title = params.get("hw_param_title");
        new WebDialog(activity, url, new WelvarenDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                SsjjHaiWaiParams result = new SsjjHaiWaiParams();
                // Each Bundle key becomes a param; getString gives null for a key whose value is
                // not a string.
                for (String key : values.keySet()) {
                    result.add(key, values.getString(key));
                }
                listener.onCallback(0, "success", result);
            }

            @Override
            public void onWelvarenException(WelvarenException e) {
                // Both the exception and the dialog error answer 1 with their message, so the game
                // sees the same code for either.
                listener.onCallback(1, e.getMessage(), new SsjjHaiWaiParams());
            }

            @Override
            public void onError(DialogError e) {
                listener.onCallback(1, e.getMessage(), new SsjjHaiWaiParams());
            }

            @Override
            public void onCancel() {
                // Closing the page without finishing answers 2, not 1, so the game can tell a
                // close from a failure.
                listener.onCallback(2, "closed", new SsjjHaiWaiParams());
            }
        }).show(title == null ? "" : title);
    }
}
