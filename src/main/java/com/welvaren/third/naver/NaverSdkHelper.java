/*
 * Starts the Naver game SDK at most once per process and opens its home screen. init looks up a
 * client ID, client secret and lounge ID by resource name and gives up if any is empty. Only a
 * successful NNGLink.initModule sets the static flag, and startHome does nothing until then.
 */
package com.welvaren.third.naver;

import android.app.Activity;

import com.navercorp.nng.android.sdk.NNGLink;
import com.welvaren.utils.Ut;

class NaverSdkHelper {
    /**
     * Static, so all callers share it; a failed or skipped init leaves it false, and a later init
     * call tries again.
     */
    private static boolean initialized = false;

    public static void init(Activity context) {
        if (!initialized) {
            String clientId = "";
            String clientSecret = "";
            String lounge_id = "";
            try {
                clientId = Ut.getResString(context, "hw_kr_naver_game_client_id");
                clientSecret = Ut.getResString(context, "hw_kr_naver_game_client_secret");
                lounge_id = Ut.getResString(context, "hw_kr_naver_game_lounge_id");
            } catch (Exception e) {
                Ut.logCommonException(e);
            }
            if (Ut.isStringEmpty(clientId) || Ut.isStringEmpty(clientSecret) || Ut.isStringEmpty(lounge_id)) {
                Ut.logCommonI("NaverGameWrapper", "NAVER SDK 参数没有配置");
                return;
            }
            try {
                // Only ClassNotFoundException is caught here, so other exceptions from initModule
                // propagate to the caller.
                Class.forName("com.navercorp.nng.android.sdk.NNGLink");
                NNGLink.initModule(context, lounge_id, clientId, clientSecret);
                initialized = true;
            } catch (ClassNotFoundException e) {
                Ut.logCommonException(e);
            }
        }
    }

    public static void startHome(Activity activity) {
        if (initialized) {
            try {
                NNGLink.startHome(activity);
            } catch (Throwable e) {
                Ut.logCommonException(e);
            }
        }
    }
}
