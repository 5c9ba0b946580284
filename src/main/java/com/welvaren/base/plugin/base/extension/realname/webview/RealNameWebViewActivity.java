/*
 * Hosts the platform's real-name page in a full-screen WebView with JavaScript and DOM storage
 * turned on. start() saves the listener in a static and launches the activity with the url and
 * type. Navigating to the finish url, a main-frame load error, or the timeout each lead to end().
 * end() runs at most once: it closes the activity and calls exactly one listener method. The
 * timeout is cancelled when any page finishes loading.
 */
package com.welvaren.base.plugin.base.extension.realname.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvaren.utils.Ut;

/**
 * Shows the platform's real-name page. The page ends by going to ssjjsdk://realname/finish;
 * a page that fails to load or does not load in time ends it too. Back only goes back in the page.
 */
public class RealNameWebViewActivity extends Activity {

    /**
     * At most one of these runs per start(), and none runs if the activity is destroyed without
     * end() being reached.
     */
    public interface IRealNameWebViewListener {
        void onRealNameFinish();

        void onRealNameLoadError();

        void onRealNameTimeOut();
    }

    private static final String FINISH_URL = "ssjjsdk://realname/finish";
    private static final long TIMEOUT_MS = 20000;
    /**
     * Static so the new activity can reach it. Only one flow can run at a time: a second start()
     * replaces the first listener, and the first caller then hears nothing.
     */
    private static IRealNameWebViewListener sListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    /**
     * Set by the first end() call so later errors, the timeout or a repeated finish url are
     * ignored.
     */
    private boolean mDone;

    /**
     * Counts as the page not loading in time; it is removed once any page finishes, so a slow step
     * after that first load never trips it.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            end(2);
        }
    };

    // type goes to the page as its "type" parameter ("2": opened in the app)
    public static void start(Activity activity, String url, String type, IRealNameWebViewListener listener) {
        sListener = listener;
        Intent intent = new Intent(activity, RealNameWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matched by prefix, so the finish url with a query such as ?result=1 still ends
                // the flow; returning true keeps the WebView from trying to load the custom
                // scheme.
                if (url != null && url.startsWith(FINISH_URL)) {
                    end(0);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mHandler.removeCallbacks(mTimeout);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures end the flow; a broken image or script on the page is
                // ignored.
                if (request.isForMainFrame()) {
                    end(1);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (request.isForMainFrame()) {
                    end(1);
                }
            }
        });
        setContentView(mWebView);
        String url = getIntent().getStringExtra("url");
        String type = getIntent().getStringExtra("type");
        // An empty type leaves the url untouched; otherwise a url ending in ?a=1 with type "2"
        // becomes one ending in ?a=1&type=2.
        if (!Ut.isStringEmpty(type)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("type", type).build().toString();
        }
        // The timer is posted before loadUrl, so a load that never reaches onPageFinished still
        // ends after 20000 ms.
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
        mWebView.loadUrl(url);
    }

    // 0 finished, 1 load error, 2 timeout
    private void end(int how) {
        // Guard for the several paths that can all call end() for the same page.
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        // The listener is read and the static cleared before finish(), so a later start() cannot
        // have its new listener consumed by this activity.
        IRealNameWebViewListener listener = sListener;
        sListener = null;
        finish();
        if (listener == null) {
            return;
        }
        if (how == 0) {
            listener.onRealNameFinish();
        } else if (how == 1) {
            listener.onRealNameLoadError();
        } else {
            listener.onRealNameTimeOut();
        }
    }

    @Override
    public void onBackPressed() {
        // At the first page there is no history, so back does nothing and the player can only
        // leave through one of the end() paths.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving this way without end() calls no listener method, and sListener stays set until
        // the next start().
        mHandler.removeCallbacks(mTimeout);
        mWebView.destroy();
        super.onDestroy();
    }
}
