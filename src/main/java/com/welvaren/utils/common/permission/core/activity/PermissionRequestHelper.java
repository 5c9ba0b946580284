/*
 * Runs a permission request through a separate grant activity. The static launcher stores the
 * request code, the task callback and the request params in static fields, then starts the
 * activity with the code and the permission list as extras. An instance attached to that activity
 * reads the code in onCreate: 1001, 1002 and 1004 request runtime permissions, 1003 opens the
 * unknown-sources settings page, and 1005 shows a settings-guide dialog.
 * onRequestPermissionsResult, onActivityResult and onResume update the denied and granted sets in
 * the shared params, and finishRequest then notifies the task and closes the activity. Because
 * this state is static, startPermissionActivity must run before the activity's onCreate, and a
 * second launch overwrites the first one's state.
 */
package com.welvaren.utils.common.permission.core.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.permission.PermissionUtils2;
import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.task.PermissionTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 *权限请求helper
 */

public class PermissionRequestHelper{

    /**
     * A value of -1 means no request. onCreate overwrites it with the code carried in the intent,
     * and onResume checks it before rechecking grants.
     */
    private static int requestCode = -1;
    /**
     * The task that is notified in finishRequest, through finish() for code 1005 and through
     * proceed() for any other code.
     */
    private static PermissionTask callback;
    /**
     * Params shared by the launcher and the activity instance, holding the requested, pending,
     * denied and granted permissions and the dialog texts. onDestroy clears it.
     */
    private static PermissionRequest.RequestParams config;

    public Activity activity;
    /**
     * Set by positiveListener when the app settings page was launched. onResume reads it to
     * recheck grants once the user returns.
     */
    private static boolean settingsOpened;

    /**
     * 启动权限申请Activity
     * @param activity Activity
     * @param intent Intent
     * @param requestCode int
     * @param callback PermissionTask
     * @param content Set<String>
     * @param config RequestParams
     */
    public static void startPermissionActivity(Activity activity, Intent intent, int requestCode, PermissionTask callback, Set<String> content, PermissionRequest.RequestParams config){
        if(activity == null){
            return;
        }

        // The static state is stored before the activity starts, so the helper created in the new
        // activity can read it in onCreate.
        try {
            PermissionRequestHelper.config = config;
            PermissionRequestHelper.requestCode = requestCode;
            PermissionRequestHelper.callback = callback;

            // When the caller passes no intent, FNGrantActivity is the target.
            if(null == intent){
                intent = new Intent();
                intent.setClass(activity, FNGrantActivity.class);
            }
            intent.putExtra("per_request_code", requestCode);

            // The set is copied into an ArrayList because putStringArrayListExtra needs one. A
            // null content set throws here, and the catch reports failure.
            ArrayList<String> list = new ArrayList<>(content);
            intent.putStringArrayListExtra("per_request_content", list);
            activity.startActivity(intent);
            // Zero transition animations, so the grant screen appears without an animation.
            activity.overridePendingTransition(0, 0);
        }catch (Exception ex){
            // Both catch blocks report failure the same way, through dispatchResult(false,
            // config). The second one also covers throwables that are not Exceptions.
            Ut.logCommonException("启动权限activity失败," + callback.getTaskName(), ex);
            PermissionRequest.dispatchResult(false, config);
        }catch (Throwable ex){
            Ut.logCommonException("启动权限activity失败，找不到activity"+ callback.getTaskName(), ex);
            PermissionRequest.dispatchResult(false, config);
        }

    }

    public void onCreate(Activity activity, Bundle savedInstanceState){
        if(activity == null){
            return;
        }
        this.activity = activity;
        // A non-null saved state means the activity was recreated. The request is not replayed; it
        // is finished.
        if(savedInstanceState == null){
            Intent intent = this.activity.getIntent();
            requestCode = intent.getIntExtra("per_request_code", -1);
            switch (requestCode){
                case 1001:
                case 1002:
                case 1004:
                    requestPermissions(this.activity.getIntent(), requestCode);
                    break;

                case 1005:// 显示设置引导弹窗
                    if(config.interceptor != null){
                        Ut.logCommonI("Normal 回调显示引导跳转弹窗...:");
                        // The interceptor receives a copy of the denied set, not the set itself.
                        config.interceptor.showSettingsGuide(this.activity, positiveListener, negativeListener, new ArrayList<>(config.deniedPermissions));
                    }else{
                        Ut.logCommonI("Normal 弹出默认Rational弹窗");
                        showRationaleDialog(positiveListener, negativeListener);
                    }
                    break;
                case 1003:// 允许安装未知应用
                    openUnknownSourcesSettings(activity);
                    break;
            }
        }else {
            finishRequest();
        }
    }

    /**
     * 跳转到 允许安装未知应用 页面
     */
    private void openUnknownSourcesSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // The package: URI limits the settings page to this app. The outcome arrives in
            // onActivityResult with code 1003, and a failed launch ends the request.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 1003);
        }catch (Exception e){
            finishRequest();
        }
    }

    /**
     * Reissues the runtime request with the stored code, reading the permission list from the
     * given intent.
     */
    public void resumeRequest(Intent intent){
        requestPermissions(intent, requestCode);
    }

    public void onSaveInstanceState(Bundle outState){

    }

    public void onResume(){
        // This only acts after positiveListener has opened the settings page. Each denied
        // permission is checked again, and those now granted are dropped. For example, if CAMERA
        // and RECORD_AUDIO were denied and the user enabled CAMERA, RECORD_AUDIO is left.
        if(settingsOpened && config.deniedPermissions != null && config.deniedPermissions.size()>0 && requestCode != -1){
            settingsOpened = false;
            Ut.logCommonI("##onResume before settings, denied permissions size: " + config.deniedPermissions.size());
            // Granted entries are collected first and removed afterwards, because removing during
            // the for-each loop would throw ConcurrentModificationException.
            List<String> temp = new LinkedList<>();
            for (String permission : config.deniedPermissions){
                boolean granted = PermissionUtils2.isGranted(activity, permission);
                if(granted){
                    temp.add(permission);
                }
            }

            config.deniedPermissions.removeAll(temp);
            Ut.logCommonI("##onResume after settings, denied permissions size: " + config.deniedPermissions.size());
            finishRequest();
        }
    }

    public void onDestroy(){
        config = null;
        activity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // Only code 1003 is evaluated here. If installs are allowed, denied is cleared and every
        // requested permission counts as granted; otherwise every requested permission is added to
        // denied. Any other code just finishes.
        if(requestCode == 1003){
            if(PermissionUtils2.canRequestPackageInstalls(activity)){
                config.deniedPermissions.clear();
                config.grantedPermissions.addAll(config.permissions);
            }else{
                config.deniedPermissions.addAll(config.permissions);
            }
        }
        finishRequest();
    }



    /**
     * 应用权限申请
     */
    private void requestPermissions(Intent i, int rCode){
        if(i == null ||activity == null){
            // check first permissions is null, the end this activity itself.
            finishRequest();
            return;
        }
        try{
            ArrayList<String> sPermissions = i.getStringArrayListExtra("per_request_content");
            if(null == sPermissions || sPermissions.size() == 0){
                finishRequest();
                return;
            }

            Ut.logCommonI("Start request permissions...");
            // The extra list is converted to an array for the request call. The result comes back
            // to onRequestPermissionsResult with rCode.
            String[] permissionArray = new String[sPermissions.size()];
            sPermissions.toArray(permissionArray);

            PermissionUtils2.requestPermissions(activity, permissionArray, rCode);
        }catch (Exception ex){
            ex.printStackTrace();
            // 申请异常直接退出结束本activity
            finishRequest();
        }
    }

    /**
     * 处理权限申请后的结果
     */
    public void onRequestPermissionsResult(int mRequestCode, String permissions[], int[] grantResults){
        Ut.logCommonI("Hook request result, requestCode="+mRequestCode);
        // Codes 1001 and 1004 share handleResults. Code 1002 ignores the result arrays and reads
        // the current background-location state instead.
        if(mRequestCode == 1001){
            handleResults(permissions, grantResults);
        }else if(mRequestCode == 1002){// 后台定位权限处理
            checkBackgroundLocation();
        }else if(mRequestCode == 1004){
            handleResults(permissions, grantResults);
        }
    }

    /**
     * 处理权限申请结果，根据结果是否显示二次申请权限对话框
     */
    private void handleResults(String[] permissions, int[] grantResults) {
        if(permissions == null || activity == null){
            return;
        }else{
            // grantResults is read in parallel with permissions by index. If it is null, nothing
            // is recorded, and the decision below rests on the existing sets.
            for(int index = 0; index < permissions.length; index++){
                String permission = permissions[index];
                if(grantResults != null){
                    if(grantResults[index] != PackageManager.PERMISSION_GRANTED){
                        config.deniedPermissions.add(permission);
                    }else{
                        config.grantedPermissions.add(permission);
                        config.deniedPermissions.remove(permission);
                    }
                }
            }

            if(config.deniedPermissions.size() > 0){
                // If every pending permission is denied, the request ends without a dialog; only a
                // partial denial reaches the settings guide. For example, with 3 pending, 3 denied
                // finishes, while 1 denied shows the guide when showSettings is true.
                if(config.deniedPermissions.size() == config.pendingPermissions.size()){
                    // 申请的权限全部被拒绝，直接结束本次申请
                    finishRequest();
                }else {
                    // 是否显示设置弹窗
                    if(!config.showSettings){
                        finishRequest();
                        return;
                    }

                    if(config.interceptor != null){
                        Ut.logCommonI("Normal 回调显示引导跳转弹窗...:");
                        config.interceptor.showSettingsGuide(activity, positiveListener, negativeListener, new ArrayList<>(config.deniedPermissions));
                    }else{
                        Ut.logCommonI("Normal 弹出默认Rational弹窗");
                        showRationaleDialog(positiveListener, negativeListener);
                    }
                }
            }else{
             // 权限都申请成功，直接退出
                finishRequest();
            }
        }
    }

    /**
     * 检查后台定位权限的申请结果
     */
    private void checkBackgroundLocation(){
        if(activity != null) {
                    // The grant is checked by querying the current state, not by reading the grant
                    // result.
                    if (PermissionUtils2.isGranted(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        Ut.logCommonI("ACCESS_BACKGROUND_LOCATION 权限已经同意...");
                        config.deniedPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        config.grantedPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }else{
                        Ut.logCommonI("权限二次申请失败" );
                        config.deniedPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }

            finishRequest();
        }
    }

    /**
     * 弹出默认的Rational权限申请对话框
     * @param positiveListener
     * @param negativeListener
     * The explanation for the permissions, supply this text as the rationale message to the user in a dialog
     */
    private void showRationaleDialog(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener){
        if(activity != null){
            // The dialog style is resolved by name at runtime from the app's own resources.
            int themeID = activity.getResources().getIdentifier("Base.V7.Theme.AppCompat.Light.Dialog", "style", activity.getPackageName());
            if (themeID != -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeID);
                // When the dialog is cancelable, cancelling it finishes the request. Its buttons
                // use the shared listeners, which either open settings or finish.
                builder.setTitle(getTitle())
                        .setCancelable(config.cancelable)
                        .setOnCancelListener(dialog -> finishRequest())
                        .setMessage(getMessage())
                        .setPositiveButton(getPositiveText(), positiveListener)
                        .setNegativeButton(getNegativeText(), negativeListener)
                        .show();

            }
        }
    }

    /**
     * 退回应用权限设置页，让用户打开权限项
     * @param activity
     * @return
     */
    private boolean openAppSettings(Activity activity){
        // Returns false if the app details page cannot be launched, and positiveListener then
        // finishes immediately.
        boolean result = true;

        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }catch (Throwable t){
            t.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 弹窗内容
     * @return
     */
    private String getMessage(){
        // Each text getter falls back to built-in text when its config field is empty. The message
        // comes from message, the title from detail, the negative button from toast and the
        // positive button from footer.
        return !Ut.isStringEmpty(config.message) ? config.message : "为保证游戏正常运行，请开启相应权限，否则可能会影响游戏的正常运行。";
    }

    /**
     * 弹窗标题
     * @return
     */
    private String getTitle(){
        return !Ut.isStringEmpty(config.detail)?config.detail : "权限申请";
    }

    /**
     * 取消按钮文案
     * @return
     */
    private String getNegativeText(){
        return !Ut.isStringEmpty(config.toast)? config.toast : "取消";
    }

    /**
     * 确定按钮文案
     * @return
     */
    private String getPositiveText(){
        return !Ut.isStringEmpty(config.footer)? config.footer : "去设置";
    }

    /**
     * 弹窗点击确定到设置页以后回来再申请的回调监听类
     */
    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // On success, finishing is deferred to onResume, which rechecks grants after the user
            // comes back from settings.
            settingsOpened = openAppSettings(activity);
            if(!settingsOpened){
                finishRequest();
            }
        }
    };

    /**
     * 弹窗取消按钮的监听类
     */
    private DialogInterface.OnClickListener negativeListener  = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finishRequest();
        }
    };

    public void finishRequest(){
        // Code 1005, the settings-guide-only flow, calls finish() on the task, and every other
        // code calls proceed(). In both cases the attached activity is then closed.
        if(requestCode == 1005){
            if(callback != null){
                callback.finish();
            }
        }else{
            if(callback != null){
                callback.proceed();
            }
        }

        if(activity != null){
            activity.finish();
        }
    }

}
