/*
 * Builds the ball's content: an icon sized from FloatButtonSizes, with a red dot that starts
 * hidden in its top right corner. A click on the icon asks FloatWindowManager to toggle the menu.
 * Each state change marks the icon selected while the menu is open. The icon is also the view the
 * base class animates.
 */
package com.welvaren.plugin.assistant.sdk.assistant.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvaren.plugin.assistant.ResourceLoader;
import com.welvaren.plugin.assistant.sdk.assistant.FloatButtonSizes;
import com.welvaren.plugin.assistant.sdk.util.Logger;

/**
 * The floating ball; a click opens or closes the menu.
 */
class BallView extends BaseFloatView {

    static final int STATE_CLOSED = 0;
    static final int STATE_MENU_OPEN = 1;

    // Set in createContentView, which runs inside the super constructor: no initializers here.
    private ImageView icon;
    private View redTip;

    BallView(Context context, SafeViewManager viewManager) {
        super(context, viewManager);
        setState(STATE_CLOSED);
    }

    @Override
    protected View createContentView() {
        // The icon and the dot both come from this height; with the default 96 the icon is 96 by
        // 96 and the dot 24 by 24.
        int size = FloatButtonSizes.floatIconHeight;
        FrameLayout box = new FrameLayout(context);
        icon = new ImageView(context);
        icon.setImageBitmap(ResourceLoader.getBitmap("assi_float"));
        icon.setContentDescription("assistant");
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.getInstance().toggleMenu();
            }
        });
        box.addView(icon, new FrameLayout.LayoutParams(size, size));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redTip = new View(context);
        redTip.setBackground(dot);
        redTip.setVisibility(View.GONE);
        box.addView(redTip, new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));
        return box;
    }

    void setRedTip(boolean show) {
        // FloatWindowManager sets this from OcsStatusChecker on each show and refresh.
        redTip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStateChanged(int oldState, int newState) {
        Logger.log("ball state", oldState + " -> " + newState);
        // Selected only in STATE_MENU_OPEN; every other state shows the unselected icon.
        icon.setSelected(newState == STATE_MENU_OPEN);
    }

    @Override
    protected View getAnimTarget() {
        return icon;
    }
}
