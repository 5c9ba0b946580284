package com.welvaren.utils.common.permission.callback;

import android.app.Activity;

import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

import java.util.Set;

/**
 * Starts the system request for a task; the host hands the answer back to the task.
 */
public interface Launcher {
    void launch(Activity activity, int requestCode, PermissionTask task, Set<String> permissions,
                PermissionRequest.RequestParams params);
}
