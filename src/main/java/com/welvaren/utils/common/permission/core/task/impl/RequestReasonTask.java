/*
 * Decides whether to explain the denied permissions before they are requested. With nothing in the
 * rationale set, it proceeds if anything is pending and finishes otherwise. With useCustomDialog
 * off it proceeds directly; with it on, it shows the custom dialog or, when none is set, a
 * built-in AlertDialog. Agreeing proceeds to the next task. Declining or cancelling calls
 * finish(), which ends the chain. In the chain built by start(), the rationale set is filled only
 * alongside denied, so that result is false.
 */
package com.welvaren.utils.common.permission.core.task.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.permission.PermissionInfo;
import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

import java.util.ArrayList;
import java.util.List;

public class RequestReasonTask extends PermissionTask {
    public RequestReasonTask(PermissionRequest.RequestParams params) {
        super(params);
    }

    @Override
    public void execute(PermissionRequest.RequestParams params) {
        super.execute(params);
        if (params==null || params.activity==null){
            Ut.logCommonE("传入参数错误...");
            finish();
            return;
        }

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Ut.logCommonI("点击了同意");
                proceed();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Ut.logCommonI("点击了拒绝");
                finish(); // 用户拒绝
            }
        };

        // 没有需要说明的权限
        if (params.rationalePermissions.isEmpty()) {
            // 存在等待申请的权限时执行下一步，否则结束
            if(params.pendingPermissions.isEmpty()) {
                finish();
            } else {
                // For example, only ACCESS_BACKGROUND_LOCATION was denied on Android 11+, so the
                // check task moved it to pending and the chain goes on to the background step.
                proceed();
            }
        } else {
            if (params.useCustomDialog) {
                if (null != params.customDialog) {
                    // 使用自定义Dialog
                    params.customDialog.show(params, positiveListener, cancelListener, new ArrayList<>(params.rationalePermissions));
                    Ut.logCommonI("使用自定义dialog");
                } else {
                    Ut.logCommonI("使用默认dialog");
                    // The built-in dialog is the fallback only when useCustomDialog is on but no
                    // customDialog was set.
                    showDialog(params, positiveListener, cancelListener);
                }
            } else {
                // With useCustomDialog off, no explanation is shown and the chain goes straight on
                // toward the system request.
                proceed(); // 直接执行
            }
        }
    }

    /**
     * Protected, so a subclass can replace the built-in dialog while reusing the same listeners.
     * Cancelling counts as the negative button, which calls finish().
     */
    protected void showDialog(final PermissionRequest.RequestParams params, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(params.activity);
        String title = buildTitle(params);
        String message = buildMessage(params);
        String positiveText = buildPositiveText(params);
        String negativeText = buildNegativeText(params);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(params.cancelable);
        builder.setOnCancelListener(dialog -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.create().show();
    }

    private String buildTitle(final PermissionRequest.RequestParams params) {
        // Falls back to a built-in title when params is null or the title is empty. The
        // button-text builders below follow the same rule.
        return (params != null && !Ut.isStringEmpty(params.title)) ? params.title : "权限申请";
    }

    private String buildMessage(final PermissionRequest.RequestParams params) {
        if ((params != null) && !Ut.isStringEmpty(params.message)) {
            return params.message;
        } else if(params==null){
            return "";
        }else {
            StringBuilder sb = new StringBuilder();
            sb.append("为了保证您能正常游戏请同意使用以下功能:").append("\n");
            // The default body lists the denied set, not the rationale set, so it can include
            // background location even after the check task moved it to pending. Each entry
            // becomes a label:description line, e.g. two denied permissions give the header plus
            // two lines.
            List<PermissionInfo> permissionInfos = PermissionInfo.getPermissionInfos(params.deniedPermissions);
            if(permissionInfos!=null && permissionInfos.size()>0){
                for (PermissionInfo info : permissionInfos) {
                    if (info != null) {
                        sb.append(info.label).append(":").append(info.description).append("\n");
                    } else {
                        sb.append(info).append("\n");
                    }
                }
            }
            return sb.toString();
        }
    }

    private String buildPositiveText(final PermissionRequest.RequestParams params) {
        return (params != null && !Ut.isStringEmpty(params.positiveText)) ? params.positiveText : "同意";
    }

    private String buildNegativeText(final PermissionRequest.RequestParams params) {
        return (params != null && !Ut.isStringEmpty(params.negativeText)) ? params.negativeText : "拒绝";
    }

    @Override
    public String getTaskName() {
        return "RequestReasonTask";
    }
}
