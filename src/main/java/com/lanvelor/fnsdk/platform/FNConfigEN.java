package com.lanvelor.fnsdk.platform;

import com.lanvelor.fnsdk.core.FNInfo;

/**
 * Platform ids of the EN (global) build, from the FN config asset.
 */
public class FNConfigEN {
    /** Twitter client id (FN config key twitterClientId), "" when unset. */
    public static String CLIENT_ID = FNInfo.getConfig("twitterClientId") == null ? "" : FNInfo.getConfig("twitterClientId");
}
