package com.welvaren.third.naver;

import android.app.Activity;

/**
 * Public entry onto the package-private NaverSdkHelper: inits the lounge module when needed, then
 * opens the lounge home (its full banner).
 */
public class NaverEntry {

    public static void showFullBanner(Activity activity) {
        NaverSdkHelper.init(activity);
        NaverSdkHelper.startHome(activity);
    }
}
