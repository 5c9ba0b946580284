/*
 * Helpers that create a widget with the parent's context and add it to the parent, so widgets
 * appear in the order of the calls. newText only builds a text view for the caller to place.
 */
package com.welvaren.base.plugin.base.login.view.base;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;

/**
 * 代码构建界面的公共部件。Texts named "key" are BaseLanguageUtils keys.
 */
public class ViewUtil {

	/** A white scrolling page centred in root; returns its vertical content. */
	public static LinearLayout addScrollContent(FrameLayout root) {
		Context context = root.getContext();
		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundColor(Color.WHITE);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// Padding is in pixels, so its size on screen changes with screen density.
		content.setPadding(40, 20, 40, 20);
		scroll.addView(content);
		// Full width but wrapping height, so a short page sits centred vertically and a longer one
		// scrolls.
		root.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return content;
	}

	/** Adds to parent a button that runs onClick. */
	public static void addButton(ViewGroup parent, String key, View.OnClickListener onClick) {
		Button b = new Button(parent.getContext());
		b.setText(BaseLanguageUtils.getValue(key));
		b.setOnClickListener(onClick);
		parent.addView(b);
	}

	/** Adds to parent a single-line field. */
	public static EditText addEdit(ViewGroup parent, String hintKey, boolean password) {
		EditText et = new EditText(parent.getContext());
		et.setHint(BaseLanguageUtils.getValue(hintKey));
		et.setSingleLine(true);
		if (password) {
			// Replaces the input type with text plus the password variation so typed characters
			// are masked. Other fields keep the EditText default.
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		parent.addView(et);
		return et;
	}

	/** A plain (untranslated) text. */
	public static TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.DKGRAY);
		tv.setPadding(10, 10, 10, 10);
		return tv;
	}
}
