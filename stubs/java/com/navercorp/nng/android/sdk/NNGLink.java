/*
 * Stand-in for the NAVER Game SDK (lounge). initModule keeps the lounge and client; startHome
 * opens the lounge home as a plain page (lounge id and its banner) over the given Activity.
 */
package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;

public class NNGLink {
    private static String sLoungeId;

    public static void initModule(Activity activity, String loungeId, String clientId, String clientSecret) {
        if (clientId == null || clientId.isEmpty() || clientSecret == null || clientSecret.isEmpty()) {
            throw new IllegalArgumentException("client id and secret required");
        }
        sLoungeId = loungeId;
    }

    public static void startHome(Activity activity) {
        if (sLoungeId == null) {
            throw new IllegalStateException("initModule first");
        }
        new AlertDialog.Builder(activity)
                .setTitle("NAVER Game lounge " + sLoungeId)
                .setMessage("[full banner] news of lounge " + sLoungeId)
                .setPositiveButton("Close", null)
                .show();
    }
}
