package com.welvaren.net;

import com.welvaren.utils.Ut;

/**
 * Developer log of the SDK shell.
 */
public class DebugUtil {

    public static void dev(String tag, String msg) {
        Ut.logBaseI(tag, msg);
    }
}
