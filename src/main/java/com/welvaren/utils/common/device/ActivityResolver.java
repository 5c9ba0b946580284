/*
 * Reports whether an activity named by package and class resolves on this device, by asking the
 * package manager to resolve an explicit intent for it.
 */
package com.welvaren.utils.common.device;

import android.content.Context;
import android.content.Intent;

public class ActivityResolver {

    public static boolean canResolveActivity(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
