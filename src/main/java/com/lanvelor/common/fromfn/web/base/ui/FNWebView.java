package com.lanvelor.common.fromfn.web.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvelor.common.fromfn.web.base.fnjs.FNJSLib;

/**
 * WebView of the web dialogs. Pages reach the registered FNJSLib wrappers through the
 * JS object {@link FNJSLib#JS_NAME}.
 */
public class FNWebView extends WebView {

    private FNJSLib jsLib;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public FNWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        jsLib = new FNJSLib(this);
        addJavascriptInterface(jsLib, FNJSLib.JS_NAME);
    }

    /** Makes the public (String, FuncBack) methods of wrapper callable by the page. */
    public void addFuncWrapper(FNJSLib.CustomFuncWrapper wrapper) {
        if (jsLib != null) {
            jsLib.addFuncWrapper(wrapper);
        }
    }

    public void release() {
        removeJavascriptInterface(FNJSLib.JS_NAME);
        jsLib = null;
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
