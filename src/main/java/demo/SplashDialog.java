/*
 * Dialog holding a single padded TextView; showTips replaces its text and shows the dialog if it
 * is hidden.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The game's splash/tips dialog: one line of text.
 */
public class SplashDialog extends Dialog {
	private final TextView mTips;

	public SplashDialog(Context context) {
		super(context);
		mTips = new TextView(context);
		mTips.setPadding(48, 48, 48, 48);
		setContentView(mTips);
	}

	public void showTips(String tips) {
		mTips.setText(tips);
		// Repeated calls while visible only change the text; show is not called twice.
		if (!isShowing()) {
			show();
		}
	}
}
