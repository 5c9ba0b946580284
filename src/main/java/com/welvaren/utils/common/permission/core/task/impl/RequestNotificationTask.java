/*
 * Handles the notification permission when it is in the pending set. With both the target SDK and
 * the OS at 33 or higher, it launches a request with code 1004 for the whole pending set and hands
 * itself over, leaving the next step to the receiver. Below that it only records whether
 * notifications are allowed, in granted or denied, and proceeds. Without a pending notification
 * entry it proceeds at once.
 */
package com.welvaren.utils.common.permission.core.task.impl;

import android.Manifest;
import android.os.Build;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.permission.PermissionUtils2;
import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.activity.PermissionRequestHelper;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

public class RequestNotificationTask extends PermissionTask {
    public RequestNotificationTask(PermissionRequest.RequestParams params) {
        super(params);
    }

    @Override
    public void execute(PermissionRequest.RequestParams params) {
        super.execute(params);
        if (params.pendingPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
            if (Ut.getTargetVersion(params.activity) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU) {
                if (params.launcher != null) {
                    params.launcher.launch(params.activity, 1004, this, params.pendingPermissions, params);
                } else {
                    PermissionRequestHelper.startPermissionActivity(params.activity, null, 1004, this, params.pendingPermissions, params);
                }
            } else {
                // Below 33 this permission has no runtime prompt, so the current state is read and
                // recorded instead. For example, notifications turned off put POST_NOTIFICATIONS
                // in denied, which makes the final result false.
                if (PermissionUtils2.isGranted(params.activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    params.grantedPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    params.deniedPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                proceed();
            }
        } else {
            proceed();
        }
    }

    @Override
    public String getTaskName() {
        return "RequestNotificationTask";
    }
}
