/*
 * Requests Android runtime permissions for the plugin and returns the outcome through
 * SsjjHaiWaiListener. The permission set is chosen from the app's target SDK and the device OS
 * version. The public entry points build a permission array and pass it to
 * requestPermissionsWithDialog or requestSinglePermissionWithDialog. Those two configure a
 * PermissionRequest with localized dialog text from BaseLanguageUtils, send the system request
 * through PermissionProxy, and report code 0 with the granted list or code 1 with the granted and
 * denied lists. Whether CAMERA is declared in the manifest is looked up on the first camera
 * request and kept in static fields.
 */
package com.welvaren.base.plugin.base.extension.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.device.PackageUtils;
import com.welvaren.utils.common.permission.PermissionType;
import com.welvaren.utils.common.permission.callback.PermissionCallback;
import com.welvaren.utils.common.permission.callback.PermissionLauncher;
import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

import java.util.List;
import java.util.Set;

/**
 * 权限辅助类
 */
public class PermissionHelper {

    /**
     * cameraChecked makes the manifest lookup run once. cameraDeclared holds the answer, and it
     * stays false when the lookup failed or found no CAMERA entry. Because the checked flag is set
     * either way, a failed lookup is never retried.
     */
    private static boolean cameraChecked = false;
    private static boolean cameraDeclared = false;

    /**
     * 申请相机权限
     *
     * @param context  申请权限的Context实例
     * @param callback 回调
     */
    public static void requestCameraPermission(Context context, final SsjjHaiWaiListener callback) {
        // A context that is not an Activity makes this method return at once without calling the
        // callback.
        if (context instanceof Activity) {
            // This default text is shown only when CAMERA is not declared and just the storage
            // read/write pair is requested. Every CAMERA branch replaces it.
            String dialogMsg = BaseLanguageUtils.getValue("打開相機功能需要授予SD卡讀寫許可權");
            final String[] permissions;
            //判断是否声明相机权限
            if (!cameraChecked) {
                checkCameraDeclared(context);
                cameraChecked = true;
            }
            if (cameraDeclared) {
                //如果Target Version >= 33，只需要申请相机权限
                if (Ut.getTargetVersion(context) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU) {
                    dialogMsg = BaseLanguageUtils.getValue("打開相機功能需要授予相機權限");
                    permissions = new String[]{Manifest.permission.CAMERA};
                } else {
                    dialogMsg = BaseLanguageUtils.getValue("打開相機功能需要授予SD卡讀寫權限和相機權限");
                    permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                }
            } else {
                //如果Target Version >= 33，不需要申请读取存储权限
                if (Ut.getTargetVersion(context) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU) {
                    // With no CAMERA declaration on target and OS 33 or higher, there is nothing
                    // to ask for, so the caller is told success at once and no dialog appears.
                    callback.onCallback(0, "", new SsjjHaiWaiParams());
                    return;
                }
                //需要申请读取存储权限
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            // Camera requests always use the custom reason dialog and offer the jump to settings
            // after a refusal.
            requestPermissionsWithDialog(context, permissions, dialogMsg, true, true, callback);
        }
    }

    /**
     * 申请推送通知权限
     *
     * @param context  申请权限的Context实例
     * @param callback 回调
     */
    public static void requestNotificationPermission(Context context, SsjjHaiWaiListener callback) {
        //如果android版本>=13才需要申请POST_NOTIFICATIONS权限
        if (PackageUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU && WelvarenLocalConfig.sIsReqInitPermission) {
            // POST_NOTIFICATIONS is requested only when target SDK and OS are both 33 or higher
            // and WelvarenLocalConfig.sIsReqInitPermission is set. It is requested without the
            // custom dialog and without the settings prompt.
            requestSinglePermissionWithDialog(context, Manifest.permission.POST_NOTIFICATIONS, BaseLanguageUtils.getValue(""), false, false, callback);
        } else {
            // In every other case, including a non-Activity context, the caller gets code 0 right
            // away and no request is made.
            callback.onCallback(0, "无需申请权限", new SsjjHaiWaiParams());
        }
    }

    /**
     * 申请权限
     *
     * @param context    申请权限的Activity实例
     * @param dialogMsg  权限申请提示框的描述内容
     * @param permission 申请的权限类型
     * @param callback   回调
     */
    public static void requestPermissions(Context context, String dialogMsg, PermissionType[] permission, final SsjjHaiWaiListener callback) {
        // A null array fails with code 1 before the loop could read its length.
        if (permission == null) {
            callback.onCallback(1, "read permission type can't be null", new SsjjHaiWaiParams());
            return;
        }
        // On target and OS 33 or higher, each PermissionType is mapped to its permission string.
        // Below that, the given types are ignored and the storage read/write pair is requested
        // instead, so any array on an Android 12 device becomes those two permissions.
        if (Ut.getTargetVersion(context) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = new String[permission.length];
            for (int i = 0; i < permission.length; i++) {
                permissions[i] = permission[i].getPermission();
            }
            requestPermissionsWithDialog(context, permissions, dialogMsg, true, true, callback);
        } else {
            //需要申请读取存储权限
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissionsWithDialog(context, permissions, dialogMsg, true, true, callback);
        }
    }

    /**
     * The game's permission check: params "permissions" ("A|B") and "needShowCustomRequestDialog"
     * (the reason dialog first; default true).
     */
    public static void checkPermissions(Context context, SsjjHaiWaiParams params, SsjjHaiWaiListener callback) {
        // params may be null, and a missing or empty "permissions" value gives an empty array
        // rather than null.
        String names = params == null ? null : params.get("permissions");
        // The pipe is escaped because split takes a regular expression. For example, "A|B" becomes
        // {"A","B"}, and a lone "A" becomes {"A"}.
        String[] permissions = Ut.isStringEmpty(names) ? new String[0] : names.split("\\|");
        boolean showDialog = Ut.parseBoolean(params == null ? null : params.get("needShowCustomRequestDialog"), true);
        // content is null here, so the dialog message and hint are both set to null. The settings
        // prompt is always enabled for these checks.
        requestPermissionsWithDialog(context, permissions, null, showDialog, true, callback);
    }

    /**
     * 申请单个权限
     *
     * @param context         申请权限的容器
     * @param permission      权限名称
     * @param content         提示内容
     * @param useCustomDialog 是否开启自定义弹框
     * @param showSettings    拒绝权限授予后提示框是否需要显示跳转到设置进行授权
     * @param callback        权限结果回调
     */
    private static void requestSinglePermissionWithDialog(Context context, String permission, String content, boolean useCustomDialog, boolean showSettings, final SsjjHaiWaiListener callback) {
        // The builder chain ends in getOwner().start(), which starts the request. Without an
        // Activity nothing is built and the callback is never called.
        if (context instanceof Activity) {
            new PermissionRequest()
                    .request((Activity) context, permission)
                    .setUseCustomDialog(useCustomDialog) // 是否使用自定义弹框
                    .setShowSettings(showSettings) // 权限拒绝时是否显示跳转到设置页面
                    .setTitle(BaseLanguageUtils.getValue("許可權申請")) // 弹窗标题
                    .setMessage(content) // 弹窗内容
                    .setPositiveText(BaseLanguageUtils.getValue("確定"))
                    .setNegativeText(BaseLanguageUtils.getValue("取消"))
                    .setDetail(BaseLanguageUtils.getValue("幫助"))
                    .setHint(content)
                    .setToast(BaseLanguageUtils.getValue("取消"))
                    .setFooter(BaseLanguageUtils.getValue("設置")) // 跳转到设置的文本
                    .setLauncher(new PermissionLauncher(){
                        @Override
                        public void launch(Activity activity, int requestCode, PermissionTask task, Set<String> permissions, PermissionRequest.RequestParams requestParams) {
                            // The launcher sends the actual system request through
                            // PermissionProxy, passing the request code, task and parameters that
                            // PermissionRequest supplies.
                            com.welvaren.base.plugin.base.proxy.PermissionProxy.startPermissionRequest(activity, requestCode, task, permissions, requestParams);
                        }
                    })
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onResult(boolean granted, List<String> granted_list, List<String> denied_list) {
                            // If granted is true, the caller gets code 0 with only the granted
                            // list. Otherwise code 1 carries both lists, so a caller can see which
                            // permissions went through when others were refused. A null callback
                            // drops the result.
                            if (granted) {
                                if (callback != null) {
                                    SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                                    params.addObj("key_grant_permission", granted_list);
                                    callback.onCallback(0, "", params);
                                }
                            } else {
                                if (callback != null) {
                                    SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                                    params.addObj("key_grant_permission", granted_list);
                                    params.addObj("key_deny_permission", denied_list);
                                    callback.onCallback(1, "", params);
                                }
                            }
                        }
                    })
                    .getOwner()
                    .start();
        }
    }

    /**
     * 申请多个权限
     *
     * @param context         申请权限的容器
     * @param permissions     权限名称
     * @param content         提示内容
     * @param useCustomDialog 是否开启自定义弹框
     * @param showSettings    拒绝权限授予后提示框是否需要显示跳转到设置进行授权
     * @param callback        权限结果回调
     */
    private static void requestPermissionsWithDialog(Context context, String[] permissions, String content, boolean useCustomDialog, boolean showSettings, final SsjjHaiWaiListener callback) {
        if (context instanceof Activity) {
            // The setup matches requestSinglePermissionWithDialog but takes an array. Keep the two
            // in step when changing dialog text or result keys, because both report under
            // key_grant_permission and key_deny_permission. content fills both the message and the
            // hint.
            new PermissionRequest()
                    .request((Activity) context, permissions)
                    .setUseCustomDialog(useCustomDialog) // 是否使用自定义弹框
                    .setShowSettings(showSettings) // 权限拒绝时是否显示跳转到设置页面
                    .setTitle(BaseLanguageUtils.getValue("許可權申請")) // 弹窗标题
                    .setMessage(content) // 弹窗内容
                    .setPositiveText(BaseLanguageUtils.getValue("確定"))
                    .setNegativeText(BaseLanguageUtils.getValue("取消"))
                    .setDetail(BaseLanguageUtils.getValue("幫助"))
                    .setHint(content)
                    .setToast(BaseLanguageUtils.getValue("取消"))
                    .setFooter(BaseLanguageUtils.getValue("設置")) // 跳转到设置的文本
                    .setLauncher(new PermissionLauncher() {
                        @Override
                        public void launch(Activity activity, int requestCode, PermissionTask task, Set<String> permissions, PermissionRequest.RequestParams requestParams) {
                            // The launcher passes the Set of permissions from PermissionRequest to
                            // PermissionProxy, not the original array.
                            com.welvaren.base.plugin.base.proxy.PermissionProxy.startPermissionRequest(activity, requestCode, task, permissions, requestParams);
                        }
                    })
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onResult(boolean granted, List<String> granted_list, List<String> denied_list) {
                            // Code 0 means the request as a whole was granted. Code 1 adds the
                            // denied list next to the granted one, so one refused permission out
                            // of three still gives code 1 with two granted entries.
                            if (granted) {
                                if (callback != null) {
                                    SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                                    params.addObj("key_grant_permission", granted_list);
                                    callback.onCallback(0, "", params);
                                }
                            } else {
                                if (callback != null) {
                                    SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                                    params.addObj("key_grant_permission", granted_list);
                                    params.addObj("key_deny_permission", denied_list);
                                    callback.onCallback(1, "", params);
                                }
                            }
                        }
                    })
                    .getOwner()
                    .start();
        }
    }

    /**
     * 识别相机权限是否在AndroidManifest.xml中声明
     */
    private static void checkCameraDeclared(Context context) {
        // A null context leaves cameraDeclared false, and the caller still marks the check as
        // done.
        if (context == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // The GET_PERMISSIONS flag fills requestedPermissions with the uses-permission entries
            // from the manifest.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                String[] permissions = packageInfo.requestedPermissions;
                //遍历申请的权限，判断其中有没有相机权限
                for (String permission : permissions) {
                    // The first CAMERA match sets the flag and ends the scan. If there is no
                    // match, the flag stays false.
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        cameraDeclared = true;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any lookup failure is logged, and the camera is then treated as not declared.
            Ut.logCommonException(e);
            return;
        }
    }
}
