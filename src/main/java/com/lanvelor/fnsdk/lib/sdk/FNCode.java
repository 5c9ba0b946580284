package com.lanvelor.fnsdk.lib.sdk;

/**
 * Codes to the game: 1 success, -1 failure, -2 cancel, 3 switched, 5 logged out, 2 exit left to
 * the game.
 */
public class FNCode {
    public static boolean isSucc(int code) {
        return code == 1;
    }
}
