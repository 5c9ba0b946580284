/*
 * Holds the event names as public, non-final static strings. They start out null and only init()
 * fills them, so any code that reads a name before init() has run gets null. Because the fields
 * are not final, other code can still overwrite a name after init().
 */
package com.welvaren.base.plugin.base.event;

/**
 * Names of the events sent to the analytics SDKs.
 */
public class EventConstants {

    /**
     * Each field has exactly one matching assignment in init(); adding an event needs both a field
     * here and a line there, or the new name stays null.
     */
    public static String sInstallEvent;
    public static String sOpenGameEvent;
    public static String sInstallRetentionEvent;
    public static String sD_RETAINED;
    public static String sGameTimeEvent;
    public static String sCheckoutEvent;
    public static String sLoginEvent;
    public static String sRegisterEvent;
    public static String sBindAccountEvent;
    public static String sBindEmailEvent;
    public static String sRegisterDeviceEvent;
    public static String sSelectServerEvent;
    public static String sServerDeviceEvent;
    public static String sCreateRoleEvent;
    public static String sRoleLoginEvent;
    public static String sFinishGuideEvent;
    public static String sAgreeProtocolEvent;
    public static String sRoleLevelEvent;
    public static String sMarryEvent;
    public static String sJoinGangsEvent;
    public static String sSpeakWorldEvent;
    public static String sLoadStartBeforeLoginEvent;
    public static String sLoadFinishBeforeLoginEvent;
    public static String sClickEnterEvent;

    /**
     * Can be called more than once: it only writes the same literals back, which also undoes any
     * reassignment made to a field in between.
     */
    public static void init() {
        sInstallEvent = "install";
        sOpenGameEvent = "open_game";
        sInstallRetentionEvent = "install_retention";
        sD_RETAINED = "d_retained";
        sGameTimeEvent = "game_time";
        sCheckoutEvent = "checkout";
        sLoginEvent = "login";
        sRegisterEvent = "register";
        sBindAccountEvent = "bind_account";
        sBindEmailEvent = "bind_email";
        sRegisterDeviceEvent = "register_device";
        sSelectServerEvent = "select_server";
        sServerDeviceEvent = "server_device";
        sCreateRoleEvent = "create_role";
        sRoleLoginEvent = "role_login";
        // Unlike the other names this one starts with capitals; changing its case gives a
        // different string, so it is kept exactly as written.
        sFinishGuideEvent = "Finish_Guide";
        sAgreeProtocolEvent = "agree_protocol";
        sRoleLevelEvent = "role_level";
        sMarryEvent = "marry";
        sJoinGangsEvent = "join_gangs";
        sSpeakWorldEvent = "speak_world";
        sLoadStartBeforeLoginEvent = "load_start_before_login";
        sLoadFinishBeforeLoginEvent = "load_finish_before_login";
        sClickEnterEvent = "click_enter";
    }
}
