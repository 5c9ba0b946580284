/*
 * Shows the page named by the EXTRA_URL extra in a WebView with JavaScript turned on, under an
 * optional bar. Extras choose full screen (off by default) and the back and close buttons (each on
 * by default). Back, whether from the button or the system, first steps back through the page
 * history and only then leaves the activity. UiManager is told about the page once the load has
 * started.
 */
package com.welvaren.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvaren.plugin.assistant.LanguageUtils;
import com.welvaren.plugin.assistant.sdk.assistant.ui.UiManager;

/**
 * The assistant's page: a web view under a bar with back and close buttons.
 */
public class SdkActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FULL_SCREEN = "fullScreen";
    public static final String EXTRA_SHOW_CLOSE = "showClose";
    public static final String EXTRA_SHOW_BACK = "showBack";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_BACK, true)) {
            Button back = new Button(this);
            back.setText(LanguageUtils.translate("返回"));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing the button through onBackPressed gives it the same
                    // step-back-in-history behaviour as the system back key.
                    onBackPressed();
                }
            });
            bar.addView(back);
        }
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CLOSE, true)) {
            Button close = new Button(this);
            close.setText(LanguageUtils.translate("關閉"));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bar.addView(close);
        }
        // With both buttons turned off, the bar is never added and the web view takes the whole
        // screen.
        if (bar.getChildCount() > 0) {
            root.addView(bar);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the web view all the height left below the bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        UiManager.onPageOpened(this);
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, back takes two presses through the history, and
        // a third finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
