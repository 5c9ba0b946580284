/*
 * Asks the system for the permissions in the rationale set with request code 1001. It uses the
 * caller's launcher when one is set and PermissionRequestHelper otherwise. It passes itself, the
 * set and the params along and never calls proceed() or finish() in execute(), so whoever receives
 * the task decides whether the chain continues or ends.
 */
package com.welvaren.utils.common.permission.core.task.impl;

import android.app.Activity;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.activity.PermissionRequestHelper;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

public class NormalRequestTask extends PermissionTask {
    public NormalRequestTask(PermissionRequest.RequestParams params) {
        super(params);
    }

    @Override
    public void execute(PermissionRequest.RequestParams params) {
        super.execute(params);
        if (params==null){
            Ut.logCommonE("传入参数错误");
            finish();
            return;
        }
        final Activity activity = params.activity;
        if (activity == null) {
            Ut.logCommonE("请求权限参数非参,activity为空，任务名："+getTaskName());
            finish();
            return;
        }

        // The set may be empty here when only pending permissions were left after the check step.
        if (params.launcher != null) {
            params.launcher.launch(activity, 1001, this, params.rationalePermissions, params);
        } else {
            PermissionRequestHelper.startPermissionActivity(activity, null, 1001, this, params.rationalePermissions, params);
        }
    }

    @Override
    public String getTaskName() {
        return "NormalRequestTask";
    }
}
