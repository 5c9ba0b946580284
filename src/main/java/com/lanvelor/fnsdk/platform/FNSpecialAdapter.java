package com.lanvelor.fnsdk.platform;

import android.app.Activity;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.welvaren.base.plugin.base.Region;

import java.util.Collections;

/**
 * The platform's special adapter, created by name by the FN core.
 */
public class FNSpecialAdapter extends FNSpecialAdapterHW {

    /** Adds the names invoke handles that the base list leaves out. */
    @Override
    public void init(Activity activity, SsjjFNAdapter adapter) {
        super.init(activity, adapter);
        Collections.addAll(sApiSet, "hw_api_requestGoogleConsentModelDialog", "hw_api_logFinishGuide",
                "hw_api_logJoinGangs", "hw_api_logMarry", "hw_api_logSpeakWorld", "hw_api_loginServerLog",
                "hw_api_logClickEnterLog", "hw_api_logloadStartBeforeLogin", "hw_api_logloadFinishBeforeLogin",
                "hw_api_cafe_showCafePage", "kr_api_cafe_showCafePage", "hw_api_showActivityFullBanner",
                "kr_api_showActivityFullBanner");
    }

    /** The SDK's region, as the Welvaren side uses it. */
    @Override
    String getRegion() {
        return Region.getRegion();
    }
}
