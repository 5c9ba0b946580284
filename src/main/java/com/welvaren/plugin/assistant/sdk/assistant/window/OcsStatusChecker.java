package com.welvaren.plugin.assistant.sdk.assistant.window;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer-service state of the assistant: the red tip and menu icons set by the game.
 */
public class OcsStatusChecker {

    private static OcsStatusChecker instance;
    private boolean showRedTip = false;
    private final Map<Integer, String> menuIcons = new HashMap<>();

    public static OcsStatusChecker getInstance() {
        if (instance == null) {
            instance = new OcsStatusChecker();
        }
        return instance;
    }

    public boolean isShowing() {
        return FloatWindowManager.getInstance().isShowing();
    }

    public void setShowRedTip(boolean show) {
        showRedTip = show;
        FloatWindowManager.getInstance().refresh();
    }

    public boolean shouldShowTip(Context context) {
        return showRedTip;
    }

    public void setMenuIcon(int type, String image) {
        menuIcons.put(type, image);
        FloatWindowManager.getInstance().refresh();
    }

    /** The image set for a menu type, or null. */
    String getMenuIcon(int type) {
        return menuIcons.get(type);
    }
}
