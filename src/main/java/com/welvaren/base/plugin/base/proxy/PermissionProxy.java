/*
 * Forwards a permission task to PermissionRequestHelper.startPermissionActivity with the caller's
 * activity, request code, permission set and parameters, passing null as the second argument. It
 * returns nothing and adds no checks of its own.
 */
package com.welvaren.base.plugin.base.proxy;

import android.app.Activity;

import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.activity.PermissionRequestHelper;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

import java.util.Set;

/**
 * Starts the system permission request of a task in FNGrantActivity.
 */
public class PermissionProxy {

    public static void startPermissionRequest(Activity activity, int requestCode, PermissionTask task, Set<String> permissions, PermissionRequest.RequestParams params) {
        PermissionRequestHelper.startPermissionActivity(activity, null, requestCode, task, permissions, params);
    }
}
