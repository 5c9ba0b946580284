package com.welvaren.utils.common.permission.core;

import com.welvaren.utils.common.permission.core.task.PermissionTask;

/**
 * Links tasks in the order added; each task passes on to the next through proceed().
 */
class TaskChain {
    private PermissionTask first;
    private PermissionTask last;

    void add(PermissionTask task) {
        if (first == null) {
            first = task;
        } else {
            last.next = task;
        }
        last = task;
    }

    void execute(PermissionRequest.RequestParams params) {
        if (first != null) {
            first.execute(params);
        }
    }
}
