/*
 * Starts other apps from a URL: openAppUri parses intent and app-scheme links, openUrl sends a
 * plain ACTION_VIEW, and both end in start, which launches only when some activity resolves and
 * adds NEW_TASK outside an Activity.
 */
package com.welvaren.utils.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvaren.utils.Ut;

public class IntentUtils {

    // Starts the app an intent:// (or any app scheme) URL names; false when none can take it
    public static boolean openAppUri(Context context, String uri) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // BROWSABLE plus a null component limit the launch to activities that accept browsable
            // links, not whatever component the link names.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            return start(context, intent);
        } catch (Exception e) {
            Ut.logCommonException(e);
            // A malformed link is logged and returns false.
            return false;
        }
    }

    public static boolean openUrl(Context context, String url) {
        if (Ut.isStringEmpty(url)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean start(Context context, Intent intent) {
        if (context == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity Context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
