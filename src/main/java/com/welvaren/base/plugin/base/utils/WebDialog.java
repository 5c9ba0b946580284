/*
 * Full-screen dialog with a title bar and close button above a WebView that has JavaScript and DOM
 * storage on. show(String) sets the title, shows the dialog and loads the URL. Navigations pass
 * through handleUrl, load errors through finish, and dismissals through the dismiss listener. The
 * shared mDone flag lets only the first of these reach the listener.
 */
package com.welvaren.base.plugin.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.utils.common.url.UrlUtils;

/**
 * 网页弹窗。When the page goes to an app-scheme URL (ssjjsdk:// or ssjjsyconnect://), or to a
 * URL whose fragment carries an id_token (a sign-in redirect), the listener gets onComplete with that URL's query and fragment values and the dialog closes;
 * closing it otherwise reports onCancel, a page load error onError.
 */
public class WebDialog extends Dialog {

	private final String mUrl;
	private final WelvarenDialogListener mListener;
	private final TextView mTvTitle;
	private final WebView mWebView;
	/**
	 * False until an outcome is reported; once true, handleUrl blocks further navigation and
	 * neither finish nor the dismiss listener reports again.
	 */
	private boolean mDone = false;
	private boolean mBackInPage = false;

	public WebDialog(Context context, String url, WelvarenDialogListener listener) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUrl = url;
		mListener = listener;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		mTvTitle = new TextView(context);
		bar.addView(mTvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(context);
		close.setText("X");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bar.addView(close);
		root.addView(bar);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrl(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				// Also checks pages that start without going through shouldOverrideUrlLoading,
				// such as the URL passed to loadUrl; the return value is ignored here.
				handleUrl(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finish(new DialogError(description, errorCode, failingUrl));
			}
		});
		// Height 0 with weight 1 makes the WebView take all the height left below the bar.
		root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The close button, Back or any other dismissal counts as a cancel only when no
				// result or error was reported first.
				if (!mDone) {
					mDone = true;
					if (mListener != null) {
						mListener.onCancel();
					}
				}
			}
		});
	}

	/** Shows the dialog with title and loads the page. */
	public void show(String title) {
		mTvTitle.setText(title);
		show();
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
	}

	/** true: Back goes back in the page's history before it closes the dialog. */
	public void setFlag(boolean flag) {
		mBackInPage = flag;
	}

	@Override
	public void onBackPressed() {
		if (mBackInPage && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}

	private boolean handleUrl(String url) {
		if (url == null || mDone) {
			// After an outcome this returns true, so the WebView loads nothing more; before then a
			// null URL returns false and is left to the WebView.
			return mDone;
		}
		int hash = url.indexOf('#');
		if (url.startsWith("ssjjsdk://") || url.startsWith("ssjjsyconnect://")
				|| (hash >= 0 && url.indexOf("id_token=", hash) > 0)) {
			// Set before dismiss so that the dismiss listener sees it and does not also report
			// onCancel.
			mDone = true;
			dismiss();
			if (mListener != null) {
				mListener.onComplete(UrlUtils.parseUrlToBundle(url));
			}
			return true;
		}
		return false;
	}

	private void finish(DialogError error) {
		if (mDone) {
			return;
		}
		// As in handleUrl, this is set first so the dismissal is not reported as a cancel.
		mDone = true;
		dismiss();
		if (mListener != null) {
			mListener.onError(error);
		}
	}
}
