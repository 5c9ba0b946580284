/*
 * Tracks which funnel steps the player has reached as bits of sFlags, each mirrored by a boolean
 * in the sp_event_flags store so they survive restarts. init() rebuilds the mask from that store,
 * and setFlag() adds one bit and persists it. The role name and level are plain statics, not
 * persisted. Call init() first, or setFlag works from an empty mask and may rewrite keys already
 * stored.
 */
package com.welvaren.base.plugin.base.event.flag;

import android.content.Context;

import com.welvaren.utils.Ut;

/**
 * Funnel steps the player has reached (kept across starts) and the last role name and level.
 */
public class EventFlags {
    private static final String SP_FILE_NAME = "sp_event_flags";

    /**
     * Each flag is a distinct power of two (1, 2, 4, 8), so flags combine with | and test with &
     * without clashing.
     */
    public static final int FLAG_OPEN_GAME = 1;
    public static final int FLAG_SELECT_SERVER = 1 << 1;
    public static final int FLAG_CREATE_ROLE = 1 << 2;
    public static final int FLAG_ROLE_LEVEL = 1 << 3;

    /**
     * Both start empty and are not stored; init() leaves them as they are.
     */
    public static String sRoleName = "";
    public static String sRoleLevel = "";
    public static int sFlags = 0;

    /**
     * Resets the mask, then ORs in each flag whose key is true; with flag_1 and flag_4 stored true
     * the mask becomes 1 | 4 = 5.
     */
    public static void init(Context context) {
        sFlags = 0;
        for (int flag : new int[]{FLAG_OPEN_GAME, FLAG_SELECT_SERVER, FLAG_CREATE_ROLE, FLAG_ROLE_LEVEL}) {
            // Keys use the flag's decimal value, giving flag_1, flag_2, flag_4 and flag_8.
            if (Ut.getBooleanParam(context, SP_FILE_NAME, "flag_" + flag, false)) {
                sFlags |= flag;
            }
        }
    }

    /**
     * Expects a single FLAG_ constant, because init() reads back only the four single-flag keys. A
     * flag already set causes no write, and nothing here ever clears a flag.
     */
    public static void setFlag(Context context, int flag) {
        if ((sFlags & flag) == 0) {
            sFlags |= flag;
            Ut.setBooleanParam(context, SP_FILE_NAME, "flag_" + flag, true);
        }
    }
}
