package com.lanvelor.fnsdk.platform;

/**
 * The platform's special adapter, created by name by the FN core.
 */
public class FNSpecialAdapter extends FNSpecialAdapterHW {

    /** The region of the FN config (key region), "global" when unset. */
    @Override
    String getRegion() {
        String region = FNPlatInternalMgr.getStringFnConfig("region");
        return region == null || region.isEmpty() ? "global" : region;
    }
}
