/*
 * Full-screen overlay with a spinner and a message line, built once in the constructor and left
 * GONE. setMessage both changes the text and shows the overlay, so calling it again while the
 * overlay is up only updates the text. hide sets the overlay back to GONE.
 */
package com.welvaren.base.plugin.base.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中遮罩。layoutAll starts GONE; setMessage shows it, hide() hides it.
 */
public class LoadingView {

	public final View layoutAll;
	private final TextView mTvMessage;

	public LoadingView(Context context) {
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		root.setBackgroundColor(0x66000000);
		// A clickable view takes the touches, so views under the overlay cannot be tapped while it
		// shows.
		root.setClickable(true);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.addView(new ProgressBar(context));
		mTvMessage = new TextView(context);
		mTvMessage.setTextColor(Color.WHITE);
		box.addView(mTvMessage);
		root.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.setVisibility(View.GONE);
		layoutAll = root;
	}

	public View getView() {
		return layoutAll;
	}

	public void setMessage(String msg) {
		mTvMessage.setText(msg);
		layoutAll.setVisibility(View.VISIBLE);
	}

	public void hide() {
		layoutAll.setVisibility(View.GONE);
	}
}
