/*
 * Builds the menu bar that sits beside the floating ball, with one tappable cell of icon and label
 * for each shown entry of the assistant config. The constructor runs after the super constructor
 * has created the bar through createContentView, so the bar exists before any addEntry call fills
 * it. A tap closes the menu through FloatWindowManager and then hands the entry's type to
 * ActionDispatcher as a menu action. Animations run on the bar itself, and the view ignores state
 * changes.
 */
package com.welvaren.plugin.assistant.sdk.assistant.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.plugin.assistant.ResourceLoader;
import com.welvaren.plugin.assistant.sdk.assistant.FloatButtonSizes;
import com.welvaren.plugin.assistant.sdk.assistant.ctrl.ActionDispatcher;
import com.welvaren.plugin.assistant.sdk.assistant.model.AssistantConfig;
import com.welvaren.plugin.assistant.sdk.assistant.model.MenuEntry;
import com.welvaren.plugin.assistant.sdk.assistant.model.MenuTexts;

/**
 * The menu beside the ball: one button (image and label) per config entry.
 */
class MenuView extends BaseFloatView {

    // Set in createContentView, which runs inside the super constructor.
    private LinearLayout bar;

    MenuView(Context context, SafeViewManager viewManager, AssistantConfig config) {
        super(context, viewManager);
        for (MenuEntry entry : config.menuItems) {
            // Entries without a key are not shown (unknown types, 6001 without live).
            if (MenuTexts.getMenuKey(entry) == null || (entry.type == 4001 && config.canHide != 1)) {
                continue;
            }
            addEntry(entry);
        }
    }

    @Override
    protected View createContentView() {
        bar = new LinearLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC222222);
        bg.setCornerRadius(FloatButtonSizes.menuButtonHeight / 4f);
        bar.setBackground(bg);
        return bar;
    }

    private void addEntry(final MenuEntry entry) {
        // An icon set earlier through OcsStatusChecker.setMenuIcon wins, and otherwise the menu
        // key is the image name. Whichever name is picked is also the content description.
        String image = OcsStatusChecker.getInstance().getMenuIcon(entry.type);
        if (image == null) {
            image = MenuTexts.getMenuKey(entry);
        }
        int size = FloatButtonSizes.menuButtonHeight;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        icon.setImageBitmap(ResourceLoader.getBitmap(image));
        icon.setContentDescription(image);
        // The icon is a square two thirds of the button height, with integer division, so a height
        // of 61 gives 40 by 40.
        cell.addView(icon, new LinearLayout.LayoutParams(size * 2 / 3, size * 2 / 3));
        TextView label = new TextView(context);
        label.setText(MenuTexts.getMenuLabel(entry));
        label.setTextColor(Color.WHITE);
        label.setTextSize(11);
        cell.addView(label);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the action is dispatched, so the action runs with the
                // menu already gone.
                FloatWindowManager.getInstance().closeMenu();
                ActionDispatcher.dispatch(context, ActionDispatcher.ACTION_MENU, entry.type);
            }
        });
        // Each cell is one button height wide and the bar keeps LinearLayout's default horizontal
        // orientation, so the bar grows in width by that amount for each entry.
        bar.addView(cell, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onStateChanged(int oldState, int newState) {
    }

    @Override
    protected View getAnimTarget() {
        return bar;
    }
}
