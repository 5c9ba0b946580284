/*
 * Base link of the permission task chain: each task keeps the params it was built with and a next
 * task. proceed() runs the next task with those stored params, or reports the result when there is
 * no next task. finish() reports at once and then clears params and next, so any later proceed()
 * or finish() on the same task reports nothing. The result is true only when the denied set is
 * empty.
 */
package com.welvaren.utils.common.permission.core.task;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.permission.core.PermissionRequest;

public abstract class PermissionTask implements Task{
    public Task next;
    private PermissionRequest.RequestParams params;

    public PermissionTask(PermissionRequest.RequestParams params){
        this.params = params;
    }

    @Override
    public void execute(PermissionRequest.RequestParams params) {
        Ut.logCommonI("执行" + getTaskName() + "任务");
    }

    public void proceed(){
        if (next != null) {
            Ut.logCommonI("执行" + next.getTaskName() + "任务");
            next.execute(params);
        } else {
            notifyResult();
        }
    }

    public void finish(){
        notifyResult();
        params = null;
        next = null;
    }

    private void notifyResult(){
        if (params != null && (params.callback != null)) {
            if (params.deniedPermissions.size() == 0) {
                PermissionRequest.dispatchResult(true, params);
            }else {
                PermissionRequest.dispatchResult(false, params);
            }
        }
    }
}
