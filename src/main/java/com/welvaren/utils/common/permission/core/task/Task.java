/*
 * Declares a named unit of work that runs with a permission request's parameters.
 */
package com.welvaren.utils.common.permission.core.task;

import com.welvaren.utils.common.permission.core.PermissionRequest;

public interface Task {
    void execute(PermissionRequest.RequestParams params);

    String getTaskName();
}
