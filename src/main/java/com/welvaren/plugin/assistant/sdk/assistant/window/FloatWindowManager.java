/*
 * Owns the ball and menu views for one activity and moves them together. show builds the ball when
 * there is none or the activity has changed, adds it through SafeViewManager, and opens the menu
 * if the config asks for it. A click on the ball calls toggleMenu, and dragging the ball also
 * moves an open menu. reset hides both and forgets them, so the next show builds them again.
 * refresh rebuilds the menu and reopens it if it was open.
 */
package com.welvaren.plugin.assistant.sdk.assistant.window;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.welvaren.plugin.assistant.sdk.assistant.ScreenScale;
import com.welvaren.plugin.assistant.sdk.assistant.model.AssistantConfig;

/**
 * Puts the ball and its menu into the game activity's window and keeps them in step.
 */
public class FloatWindowManager {

    /** Sees every touch headed for a float view's content. */
    public interface TouchInterceptListener {
        void onTouchIntercept(MotionEvent event, View view);
    }

    private static FloatWindowManager instance;

    /**
     * Set in show and cleared by reset; the menu is built later from the same activity, view
     * manager and config.
     */
    private Activity activity;
    private AssistantConfig config;
    private SafeViewManager viewManager;
    private BallView ball;
    private MenuView menu;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /** Drags the ball (and an open menu) with the finger. */
    private final TouchInterceptListener dragListener = new TouchInterceptListener() {
        private float downX, downY;
        private int startX, startY;

        @Override
        public void onTouchIntercept(MotionEvent event, View view) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                // The start is the ball's position at touch down, so each move adds the finger's
                // total travel; a drag of 30 px from x 100 puts the ball at 130.
                startX = ball.getLayoutParams().x;
                startY = ball.getLayoutParams().y;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                ball.setX(startX + (int) (event.getRawX() - downX));
                ball.setY(startY + (int) (event.getRawY() - downY));
                ball.updateLayout();
                // The menu follows only while shown, and placeMenu may switch it to the other side
                // once the ball crosses the middle of the screen.
                if (menu != null && menu.isShowing()) {
                    placeMenu();
                    menu.updateLayout();
                }
            }
        }
    };

    public void show(Activity activity, AssistantConfig config) {
        // A new activity needs a view manager for its own window, so the old views are reset
        // first.
        if (ball == null || this.activity != activity) {
            reset();
            this.activity = activity;
            viewManager = new SafeViewManager(activity.getWindowManager());
            ball = new BallView(activity, viewManager);
            ball.setX(config.floatProperty.defaultX);
            ball.setY(config.floatProperty.defaultY);
            ball.setTouchListener(dragListener);
        }
        // The config is replaced even when the views are reused, but a menu that already exists
        // keeps the config it was built with until refresh or reset drops it.
        this.config = config;
        ball.setRedTip(OcsStatusChecker.getInstance().shouldShowTip(activity));
        viewManager.addView(ball.getRootLayout(), ball.getLayoutParams());
        if (config.floatProperty.defaultIsShowMenu == 1) {
            openMenu();
        }
    }

    public boolean isShowing() {
        return ball != null && ball.isShowing();
    }

    public void hide() {
        closeMenu();
        if (ball != null) {
            ball.hide();
        }
    }

    /** Removes the views; the next show builds them again (new texts, new activity). */
    public void reset() {
        hide();
        ball = null;
        menu = null;
        activity = null;
    }

    void toggleMenu() {
        if (menu != null && menu.isShowing()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void openMenu() {
        // The menu opens only next to a visible ball.
        if (!isShowing()) {
            return;
        }
        if (menu == null) {
            menu = new MenuView(activity, viewManager, config);
        }
        placeMenu();
        viewManager.addView(menu.getRootLayout(), menu.getLayoutParams());
        ball.setState(BallView.STATE_MENU_OPEN);
    }

    void closeMenu() {
        if (menu != null) {
            menu.hide();
        }
        if (ball != null) {
            ball.setState(BallView.STATE_CLOSED);
        }
    }

    /** Beside the ball, on the side with room. */
    private void placeMenu() {
        int x = ball.getLayoutParams().x;
        // Compares the ball's centre with the middle of the screen: on a 1080 px screen, a 96 px
        // ball at x 500 gives 548 > 540, so the menu goes to its left.
        if (x + ball.getWidth() / 2 > ScreenScale.screenWidth / 2) {
            menu.setX(x - menu.getWidth());
        } else {
            menu.setX(x + ball.getWidth());
        }
        menu.setY(ball.getLayoutParams().y);
    }

    /** Shows a changed red tip or menu icon. */
    void refresh() {
        if (ball == null) {
            return;
        }
        ball.setRedTip(OcsStatusChecker.getInstance().shouldShowTip(activity));
        boolean open = menu != null && menu.isShowing();
        closeMenu();
        // With the menu dropped, openMenu builds a new one from the current config.
        menu = null;
        if (open) {
            openMenu();
        }
    }
}
