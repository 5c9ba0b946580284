/*
 * Wraps a WindowManager and keeps its own list of the views it has added, so a repeated add of the
 * same view and the removal of a view it never added are both ignored. Every access to the list
 * happens inside a lock on the list itself. isViewAdded answers from this list alone and does not
 * ask the WindowManager. removeAllViews tries to detach each view and then clears the list, even
 * if some removals fail. createDefaultLayoutParams supplies the starting window parameters for
 * each floating view.
 */
package com.welvaren.plugin.assistant.sdk.assistant.window;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述 : 安全增删查view管理器
 */
public class SafeViewManager implements ViewManager {
    WindowManager windowManager = null;
    List<View> views = null;

    SafeViewManager(WindowManager windowManager) {
        views = new ArrayList<>();
        this.windowManager = windowManager;
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        if ((windowManager != null) && (view != null)) {
            synchronized (views) {
                // The view is recorded only after windowManager.addView returns, so a failed add
                // leaves the list unchanged.
                if (!views.contains(view)) {
                    windowManager.addView(view, layoutParams);
                    views.add(view);
                }
            }
        }
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
        if ((windowManager != null) && (view != null)) {
            // Unlike add and remove, this call is not checked against the list and is not locked.
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    @Override
    public void removeView(View view) {
        if ((windowManager != null) && (view != null)) {
            synchronized (views) {
                if (views.contains(view)) {
                    // The WindowManager removal runs first; if it throws, the view stays recorded
                    // as added.
                    windowManager.removeView(view);
                    views.remove(view);
                }
            }
        }
    }

    public boolean isViewAdded(View view) {
        synchronized (views) {
            return views.contains(view);
        }
    }

    public void removeAllViews() {
        synchronized (views) {
            for (View view : views) {
                // Each removal is caught on its own, so one failure does not stop the rest, and
                // the list is cleared afterwards in every case.
                try {
                    windowManager.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            views.clear();
        }
    }

    public static WindowManager.LayoutParams createDefaultLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With left-top gravity, x and y are offsets from the top-left corner, so a new window
        // starts 100 px right and 200 px down.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 100;
        layoutParams.y = 200;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        return layoutParams;
    }
}
