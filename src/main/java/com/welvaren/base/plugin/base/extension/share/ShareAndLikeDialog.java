/*
 * Builds a dialog in code: a vertical column holding a localized title, two groups of share and
 * like buttons, and a close button. The constructor reads a ShareInfo, adds a button only for each
 * action whose fields are set, and lets sharePoint decide both the title and which group comes
 * first. Share buttons call ShareAndLike.shareToFacebook or shareToVk with the callback field as
 * it is at click time. Like buttons forward to listeners that are also read at click time. So the
 * setters may run after construction, as long as that is before the user taps.
 */
package com.welvaren.base.plugin.base.extension.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.extension.share.model.ShareInfo;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.third.callback.ResultCallback;

/**
 * The share-and-like dialog: Facebook and VK share (for the daily reward), the Facebook page and
 * the VK group. sharePoint (SHARE or LIKE) picks the title and which pair comes first.
 */
public class ShareAndLikeDialog extends Dialog {
	public static final int SHARE = 1;
	public static final int LIKE = 2;

	private final Activity mActivity;
	private final ShareInfo mInfo;
	private View.OnClickListener mOnFacebookPageClick;
	private View.OnClickListener mOnVkGroupClick;
	private ResultCallback mFacebookShareCallback;
	private ResultCallback mVkShareCallback;

	public ShareAndLikeDialog(Activity activity, ShareInfo info, int sharePoint) {
		super(activity);
		mActivity = activity;
		// A null info falls back to the info last read from the game's params, or to an empty one;
		// an empty ShareInfo leaves only the title and the close button.
		mInfo = info != null ? info : ShareInfo.load();
		// requestWindowFeature has to run before setContentView, which is why setContentView is
		// left to the end of the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 30, 40, 30);
		TextView title = new TextView(activity);
		// The title key is picked by sharePoint; BaseLanguageUtils returns the key itself when the
		// current language has no text for it.
		title.setText(BaseLanguageUtils.getValue(sharePoint == LIKE ? "關注我們" : "分享遊戲，每天領取獎勵"));
		root.addView(title);
		// Any value other than LIKE, SHARE or an unknown number alike, puts the share buttons
		// first and uses the share title.
		if (sharePoint == LIKE) {
			addLikeButtons(root);
			addShareButtons(root);
		} else {
			addShareButtons(root);
			addLikeButtons(root);
		}
		addButton(root, "關閉", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
	}

	private void addShareButtons(LinearLayout root) {
		// The Facebook share button shows when either the link or the image url is set.
		if (mInfo.fbLink != null || mInfo.fbImageUrl != null) {
			addButton(root, "Facebook分享", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareAndLike.shareToFacebook(mActivity, mInfo, mFacebookShareCallback);
				}
			});
		}
		// The VK share button needs link or quote; vkImageUrl or vkCaption alone do not add it.
		if (mInfo.link != null || mInfo.quote != null) {
			addButton(root, "VK分享", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareAndLike.shareToVk(mActivity, mInfo, mVkShareCallback);
				}
			});
		}
	}

	private void addLikeButtons(LinearLayout root) {
		if (mInfo.pageId != null || mInfo.pageUrl != null) {
			addButton(root, "Facebook點讚", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener makes the button do nothing and leaves the dialog open.
					if (mOnFacebookPageClick != null) mOnFacebookPageClick.onClick(v);
				}
			});
		}
		// Both null and 0 hide the join button; the null check must come first, since the
		// comparison with 0 unboxes the Integer.
		if (mInfo.groupId != null && mInfo.groupId != 0) {
			addButton(root, "加入VK群組", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnVkGroupClick != null) mOnVkGroupClick.onClick(v);
				}
			});
		}
	}

	/**
	 * textKey is a language key, so the label is the localized text or, failing that, the key.
	 */
	private void addButton(LinearLayout root, String textKey, View.OnClickListener listener) {
		Button button = new Button(mActivity);
		button.setText(BaseLanguageUtils.getValue(textKey));
		button.setOnClickListener(listener);
		root.addView(button);
	}

	/** Opens the Facebook page. */
	public void setOnFacebookPageClickListener(View.OnClickListener listener) {
		mOnFacebookPageClick = listener;
	}

	/** Joins the VK group. */
	public void setOnVkGroupClickListener(View.OnClickListener listener) {
		mOnVkGroupClick = listener;
	}

	/** The Facebook share result. */
	public void setFacebookShareCallback(ResultCallback callback) {
		mFacebookShareCallback = callback;
	}

	/** The VK share result. */
	public void setVkShareCallback(ResultCallback callback) {
		mVkShareCallback = callback;
	}
}
