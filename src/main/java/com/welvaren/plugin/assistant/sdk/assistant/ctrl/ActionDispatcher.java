/*
 * Handles assistant actions by finding the config's menu entry whose type matches the given
 * parameter. The hide entry sets the user-hide flag and hides the ball, and an entry that carries
 * page settings opens that page. Everything else returns null.
 */
package com.welvaren.plugin.assistant.sdk.assistant.ctrl;

import android.content.Context;

import com.welvaren.plugin.assistant.AssistantManager;
import com.welvaren.plugin.assistant.Plugin;
import com.welvaren.plugin.assistant.sdk.assistant.model.AssistantConfig;
import com.welvaren.plugin.assistant.sdk.assistant.model.MenuEntry;
import com.welvaren.plugin.assistant.sdk.assistant.model.WebPageConfig;
import com.welvaren.plugin.assistant.sdk.assistant.ui.UiManager;
import com.welvaren.plugin.assistant.sdk.util.Logger;

/**
 * Runs an assistant action: "menu" with a menu type (the menu's buttons and Plugin.invokePlugin).
 */
public class ActionDispatcher {

    public static final String ACTION_MENU = "menu";

    /** Boolean.TRUE when the action was run, null for an unknown action or entry. */
    public static Object dispatch(Context context, String action, Object param) {
        // Only the menu action is known; the parameter is turned into text, so 3004 and "3004"
        // find the same entry.
        if (!ACTION_MENU.equals(action) || param == null) {
            Logger.error("unknown action: " + action);
            return null;
        }
        MenuEntry entry = findEntry(String.valueOf(param));
        if (entry == null) {
            Logger.error("no menu entry " + param);
            return null;
        }
        // Type 4001 is checked before data, so this entry hides the ball even if it also carries
        // page settings.
        if (entry.type == 4001) {
            // 隐藏: stays hidden until the next session
            Plugin.USER_HIDE = true;
            AssistantManager.getInstance().hide();
        } else if (entry.data instanceof WebPageConfig) {
            UiManager.openPage(context, (WebPageConfig) entry.data);
        } else {
            Logger.info("menu " + entry.type + " has no page");
            return null;
        }
        return Boolean.TRUE;
    }

    /**
     * Returns the first entry with that type, or null while no config is loaded.
     */
    private static MenuEntry findEntry(String type) {
        AssistantConfig config = AssistantManager.getInstance().getConfig();
        if (config != null) {
            for (MenuEntry entry : config.menuItems) {
                if (String.valueOf(entry.type).equals(type)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
