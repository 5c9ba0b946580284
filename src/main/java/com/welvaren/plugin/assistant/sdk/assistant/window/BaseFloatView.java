/*
 * Builds a floating window whose root FrameLayout holds a single content view supplied by the
 * subclass, and routes each touch intercepted by that root to an optional listener. The
 * constructor creates default window parameters, calls onInit and then createContentView, and
 * throws if no view comes back. Because both hooks run inside the base constructor, subclass field
 * initializers have not run yet when they are called. Whether the window is showing is read from
 * the SafeViewManager's record of the root layout, and hide and updateLayout act only while it is
 * recorded. setX and setY only edit the parameters, so updateLayout must follow for a move to be
 * seen.
 */
package com.welvaren.plugin.assistant.sdk.assistant.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 描 述 : 悬浮窗口基类
 */
public abstract class BaseFloatView {
    protected final Context context;
    private WindowManager.LayoutParams layoutParams = null;
    //浮窗根布局，仅一个子组件ContentView
    private FrameLayout rootLayout = null;

    protected final SafeViewManager viewManager;
    /**
     * Starts at -1, so the first setState with any other value fires onStateChanged.
     */
    protected int state = -1;
    private FloatWindowManager.TouchInterceptListener touchListener;

    //初始化View，不做能耗高得操作(何如: 读写文件等)
    protected void onInit() {
    }

    public BaseFloatView(Context context, SafeViewManager viewManager) {
        this.context = context;
        this.viewManager = viewManager;
        layoutParams = SafeViewManager.createDefaultLayoutParams();
        // The listener field is read on each intercept, so a listener set after construction still
        // applies; the super result is returned, so the listener cannot consume the event.
        rootLayout = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onTouchIntercept(event, this);
                }
                return super.onInterceptTouchEvent(event);
            }
        };
        onInit();
        View contentView = createContentView();
        if (contentView != null) {
            rootLayout.addView(contentView,
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT));
        } else {
            // A subclass must return a non-null view, otherwise construction fails and no instance
            // exists.
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + "必须初始化不为空的View");
        }
    }

    protected abstract View createContentView();

    public final FrameLayout getRootLayout() {
        return rootLayout;
    }

    public boolean isShowing() {
        if (viewManager == null) {
            return false;
        }
        return viewManager.isViewAdded(rootLayout);
    }

    public final String getFloatDirName() {
        return this.getClass().getSimpleName() + "_float_dir";
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        // Setting the current state again is a no-op, so onStateChanged runs only on a real
        // change.
        if (state == newState) {
            return;
        }
        int oldState = state;
        state = newState;
        onStateChanged(oldState, newState);
    }

    protected abstract void onStateChanged(int oldState, int newState);

    protected abstract View getAnimTarget();

    public void hide() {
        if (isShowing()) {
            viewManager.removeView(rootLayout);
            // Reached only when the root was recorded as added, so getAnimTarget must not return
            // null in that case.
            getAnimTarget().clearAnimation();
        }
    }

    public void updateLayout() {
        if (isShowing()) {
            viewManager.updateViewLayout(getRootLayout(), layoutParams);
        }
    }

    /**
     * Only edits the shared parameters; the window moves after updateLayout, and only while
     * showing.
     */
    public final void setX(int x) {
        if (layoutParams == null) return;
        layoutParams.x = x;
    }

    public final void setY(int y) {
        if (layoutParams == null) return;
        layoutParams.y = y;
    }

    public final int getWidth() {
        int width = rootLayout.getMeasuredWidth();
        // A width of 0 usually means no layout pass has run yet, so a measure is forced to get a
        // size.
        if (width <= 0) {
            rootLayout.measure(-1, -1);
            width = rootLayout.getMeasuredWidth();
        }
        return width;
    }

    public final int getHeight() {
        int height = rootLayout.getMeasuredHeight();
        if (height <= 0) {
            rootLayout.measure(-1, -1);
            height = rootLayout.getMeasuredHeight();
        }
        return height;
    }

    public void setTouchListener(FloatWindowManager.TouchInterceptListener listener) {
        touchListener = listener;
    }
}
