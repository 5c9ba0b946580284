/*
 * Runs the separate background-location step after the normal request. It acts when background
 * location is pending, the target SDK is 30 or higher, a foreground location permission is granted
 * and background is not. It then shows a dialog (the custom one when set, else its own), and
 * agreeing launches a request with code 1002 for the whole pending set; declining moves on.
 * Missing params or activity end the chain. Every other case calls proceed() straight away.
 */
package com.welvaren.utils.common.permission.core.task.impl;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.StringUtils;
import com.welvaren.utils.common.device.PackageUtils;
import com.welvaren.utils.common.permission.PermissionInfo;
import com.welvaren.utils.common.permission.PermissionUtils2;
import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.activity.PermissionRequestHelper;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

import java.util.ArrayList;

public class RequestBackgroundPermissionTask extends PermissionTask {
    public RequestBackgroundPermissionTask(PermissionRequest.RequestParams params) {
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
        final Activity activity = params.activity;
        // 针对目标SDK>=30
        if (PackageUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.R) {
            if (params.pendingPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                boolean hasForegroundLocation = PermissionUtils2.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean hasCoarseLocation = PermissionUtils2.isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Either fine or coarse location counts as foreground access. With neither
                // granted, the background request is skipped.
                if (hasForegroundLocation || hasCoarseLocation) {
                    if (PermissionUtils2.isGranted(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        // 说明前面的流程中已经获得了后台权限
                        proceed();
                    } else {
                        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses request code 1002 with the full pending set and hands over
                                // this task. The chain continues only from whoever receives the
                                // task.
                                if (params.launcher != null) {
                                    params.launcher.launch(activity, 1002, RequestBackgroundPermissionTask.this, params.pendingPermissions, params);
                                } else {
                                    PermissionRequestHelper.startPermissionActivity(activity, null, 1002, RequestBackgroundPermissionTask.this, params.pendingPermissions, params);
                                }
                            }
                        };
                        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 即使未授权后台定位权限,也继续执行后续任务
                                proceed();
                            }
                        };
                        // The custom dialog is used whenever it is set, regardless of
                        // useCustomDialog. It receives the denied list rather than the pending
                        // set.
                        if (params.customDialog != null) {
                            params.customDialog.show(params, positiveClickListener, negativeClickListener, new ArrayList<>(params.deniedPermissions));
                        } else {
                            // 显示说明对话框，同意后申请后台定位权限
                            showRationaleDialog(params, positiveClickListener, negativeClickListener);
                        }
                    }
                } else {
                    // 未获得前台定位权限
                    Ut.logCommonI("不需要进行单独的后台权限申请");
                    proceed();
                }
            } else {
                Ut.logCommonI("不需要进行单独的后台权限申请");
                proceed();
            }
        } else {
            // Targets below 30 skip this step entirely.
            proceed();
        }
    }

    @Override
    public String getTaskName() {
        return "RequestBackgroundPermission";
    }

    /**
     * Title, button labels and body each fall back to built-in text when StringUtils.isEmpty
     * reports the params value empty.
     */
    private void showRationaleDialog(final PermissionRequest.RequestParams params, DialogInterface.OnClickListener clickListener,
                                     DialogInterface.OnClickListener cancelListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(params.activity);
        String title = StringUtils.isEmpty(params.title) ? "权限申请" : params.title;
        StringBuilder message = new StringBuilder();
        if (StringUtils.isEmpty(params.reason)) {
            message.append("为了保证您能正常游戏请同意使用以下功能::\n");
            // Without a reason, the body names background location as label:description from
            // PermissionInfo. If there is no entry for it, only the header line remains.
            PermissionInfo permissionInfo = PermissionInfo.getPermissionInfo(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (null != permissionInfo) {
                message.append(permissionInfo.label);
                message.append(":");
                message.append(permissionInfo.description);
            }
        } else {
            message.append(params.reason);
        }

        String positiveText = StringUtils.isEmpty(params.positiveText) ? "同意" : params.positiveText;
        String negativeText = StringUtils.isEmpty(params.negativeText) ? "拒绝" : params.negativeText;

        builder.setTitle(title);
        builder.setMessage(message.toString());
        builder.setCancelable(params.cancelable);
        // Maps a cancel to the negative listener, so a cancel also calls proceed() and the chain
        // goes on.
        builder.setOnCancelListener(dialog -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        builder.setPositiveButton(positiveText, clickListener);
        builder.setNegativeButton(negativeText, cancelListener);
        builder.create().show();
    }
}
