// Stand-in for the Twitter SDK's entry class (com.twitter.sdk.android.core.Twitter): only the
// member the FN Twitter share calls. It keeps the client id that the share needs.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    static String clientId;

    public static void initialize(Context context, String clientId) {
        Twitter.clientId = clientId;
    }

    public static boolean isInitialized() {
        return clientId != null;
    }
}
