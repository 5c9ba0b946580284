/*
 * Lets page script call Java. FNWebView exposes an instance as fnjs. invoke moves each call to the
 * main thread, where call looks for the first registered wrapper with a public method named func
 * taking (String, FuncBack) and runs it. answer then posts a JavaScript call carrying the result
 * back into the page. The wrappers are those named in WRAPPERS that can be loaded, plus any added
 * later, and each gets the web view's context.
 */
package com.lanvelor.common.fromfn.web.base.fnjs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page's bridge: {@code fnjs.invoke(func, param, callback)} runs the public method
 * {@code func(String, FuncBack)} of a registered wrapper and answers with the page's global
 * function {@code callback(code, msg, data)}.
 */
public class FNJSLib {

    public static final String JS_NAME = "fnjs";

    /** Wrappers every web view gets, created by class name when they are in the app. */
    private static final String[] WRAPPERS = {"com.lanvelor.common.fromfn.web.policy.FuncPolicy"};

    public interface FuncBack {
        void onBack(int code, String msg, String data);
    }

    public static class CustomFuncWrapper {
        private Context context;

        public CustomFuncWrapper() {
        }

        public Context getContext() {
            return context;
        }
    }

    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write: a loop in call works on a snapshot, so a wrapper added meanwhile is only seen
     * by the next call.
     */
    private final List<CustomFuncWrapper> wrappers = new CopyOnWriteArrayList<>();

    public FNJSLib(WebView webView) {
        this.webView = webView;
        for (String name : WRAPPERS) {
            try {
                // Needs a public no-argument constructor and a CustomFuncWrapper subclass; any
                // failure, including a failed cast, just skips the name.
                addFuncWrapper((CustomFuncWrapper) Class.forName(name).newInstance());
            } catch (Throwable ignored) {
                // not in this app
            }
        }
    }

    public void addFuncWrapper(CustomFuncWrapper wrapper) {
        // The context is only set here, so getContext returns null on a wrapper that has not been
        // added.
        wrapper.context = webView.getContext();
        wrappers.add(wrapper);
    }

    @JavascriptInterface
    public void invoke(final String func, final String param, final String callback) {
        // JavascriptInterface methods run on a WebView background thread, so the call is posted to
        // the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                call(func, param, new FuncBack() {
                    @Override
                    public void onBack(int code, String msg, String data) {
                        answer(callback, code, msg, data);
                    }
                });
            }
        });
    }

    private void call(String func, String param, FuncBack back) {
        for (CustomFuncWrapper wrapper : wrappers) {
            Method method;
            try {
                // getMethod only finds public methods, inherited ones included; wrappers without a
                // match are skipped, so the first match in list order wins.
                method = wrapper.getClass().getMethod(func, String.class, FuncBack.class);
            } catch (Exception e) {
                continue;
            }
            try {
                method.invoke(wrapper, param, back);
            } catch (Exception e) {
                // A reflection failure or an exception thrown by the method is reported as -1 with
                // the exception text; otherwise the method must call back itself.
                back.onBack(-1, e.toString(), "");
            }
            return;
        }
        // Reached only when no wrapper has the method.
        back.onBack(-1, "no func " + func, "");
    }

    private void answer(final String callback, int code, String msg, String data) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // JSONObject.quote turns msg and data into JS string literals, while the callback name is
        // used as given, for example cb(0,"ok","").
        final String js = callback + "(" + code + "," + JSONObject.quote(msg) + "," + JSONObject.quote(data) + ")";
        // Posted again because a wrapper may call onBack from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
