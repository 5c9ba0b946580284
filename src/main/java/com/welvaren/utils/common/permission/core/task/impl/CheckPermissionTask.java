/*
 * First link of the chain: sorts the requested permissions into granted and denied and decides
 * whether the rest of the chain needs to run. When isRuntimePermissionRequired is false, when no
 * permissions were given, or when all are already granted, it finishes at once with an empty
 * denied set, so the callback reports true. Otherwise each denied permission also goes into the
 * rationale set. On Android 11+ background location is moved from there to the pending set, and
 * the chain proceeds. The storage permission is first rewritten to media permissions on newer
 * platforms.
 */
package com.welvaren.utils.common.permission.core.task.impl;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.StringUtils;
import com.welvaren.utils.common.device.PackageUtils;
import com.welvaren.utils.common.permission.PermissionUtils2;
import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

public class CheckPermissionTask  extends PermissionTask {

    public CheckPermissionTask(PermissionRequest.RequestParams params) {
        super(params);
    }

    @Override
    public void execute(PermissionRequest.RequestParams params) {
        super.execute(params);

            // Ends the chain before any permission set is filled.
            if (params==null||params.activity==null){
                Ut.logCommonE("传入activity为空："+getTaskName());
                finish();
                return;
            }

            final Activity activity = params.activity;
            if (PackageUtils.isRuntimePermissionRequired(activity)) {
                filterPermissions(activity, params);
            } else {
                // finish() reports with denied still empty, so the callback receives true and two
                // empty lists.
                finish();
            }

    }

    private void filterPermissions(Activity activity, PermissionRequest.RequestParams params) {

        // Applies only when both the OS and the target SDK are exactly 33. READ_EXTERNAL_STORAGE
        // is swapped for READ_MEDIA_IMAGES, so the grant check below looks at the media permission
        // instead.
        if(Ut.getOsVersion() ==Build.VERSION_CODES.TIRAMISU && PackageUtils.getTargetSdkVersion(activity) == Build.VERSION_CODES.TIRAMISU){
            if(params.permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                params.permissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                params.permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        }

        // On 34+ the block above does not run, so the swap is repeated here, and
        // READ_MEDIA_VISUAL_USER_SELECTED is added alongside any image or video permission. Only
        // the first matching branch runs, but each adds the same permission.
        if(Ut.getOsVersion() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && PackageUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            if(params.permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                params.permissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                params.permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                params.permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }else if(params.permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)){
                params.permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }else if(params.permissions.contains(Manifest.permission.READ_MEDIA_VIDEO)){
                params.permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }
        }

        if (params.permissions.size() > 0) {
            for (String permission : params.permissions) {
                // Empty strings are skipped and land in neither the granted nor the denied set.
                if (!StringUtils.isEmpty(permission)) {
                    if (PermissionUtils2.isGranted(activity, permission)) {
                        params.grantedPermissions.add(permission);
                    } else {
                        params.deniedPermissions.add(permission);
                        params.rationalePermissions.add(permission);
                    }
                }
            }

            // 过滤所有权限已经被同意的场景
            if (params.grantedPermissions.size() == params.permissions.size()) {
                // Compares counts: for {CAMERA, RECORD_AUDIO} with both granted, 2 == 2, so the
                // chain ends here with result true.
                finish();
                return;
            }

            // Requires both the target SDK and the OS at Android 11 or later. Below that,
            // background location stays in the rationale set and is requested together with the
            // rest.
            if (PackageUtils.getTargetSdkVersion(activity)>=Build.VERSION_CODES.R && Ut.getOsVersion()>=Build.VERSION_CODES.R){
                if(params.rationalePermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    // 后台定位权限需要单独申请
                    params.rationalePermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    // It stays in denied. For example, FINE_LOCATION and BACKGROUND_LOCATION both
                    // denied leave rationale {FINE_LOCATION} and pending {BACKGROUND_LOCATION}.
                    params.pendingPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            }

            // Hands the same params on to the next task, which is the rationale task when the
            // chain is built by PermissionRequest.start().
            proceed();
        } else {
            // No permissions were requested, so the chain ends and reports true with empty lists.
            finish();
        }
    }

    @Override
    public String getTaskName() {
        return "checkPermissionTask";
    }
}
