/*
 * Thin wrappers over the platform permission checks and requests, plus the install-unknown-apps
 * check.
 */
package com.welvaren.utils.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils2 {

    public static boolean isGranted(Context context, String permission) {
        // A null context counts as not granted instead of throwing.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean canRequestPackageInstalls(Context context) {
        // Below Android O this is always true; from O on, PackageManager decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || context.getPackageManager().canRequestPackageInstalls();
    }
}
