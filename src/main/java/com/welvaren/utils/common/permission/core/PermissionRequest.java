/*
 * Builds and runs a runtime-permission request as a chain of tasks that all share one
 * RequestParams object. request() creates the params, keeps them and returns them so the caller
 * can configure them fluently. start() then assembles a check task, a rationale task, any tasks
 * from the params' task list, a normal request task and a background-location task, and runs them
 * with those params. The tasks read and fill the params' permission sets as they go, and
 * dispatchResult() turns the final granted and denied sets into the callback. request() must be
 * called before start(), or start() only logs.
 */
package com.welvaren.utils.common.permission.core;

import android.app.Activity;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.permission.callback.DialogCallback;
import com.welvaren.utils.common.permission.callback.Interceptor;
import com.welvaren.utils.common.permission.callback.Launcher;
import com.welvaren.utils.common.permission.callback.PermissionCallback;
import com.welvaren.utils.common.permission.core.task.PermissionTask;
import com.welvaren.utils.common.permission.core.task.impl.CheckPermissionTask;
import com.welvaren.utils.common.permission.core.task.impl.NormalRequestTask;
import com.welvaren.utils.common.permission.core.task.impl.RequestBackgroundPermissionTask;
import com.welvaren.utils.common.permission.core.task.impl.RequestNotificationTask;
import com.welvaren.utils.common.permission.core.task.impl.RequestReasonTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionRequest {
    /**
     * Replaced on every request() call, so start() runs whichever params were created last. It
     * stays null until request() has been called once.
     */
    private RequestParams params;

    /**
     * 申请权限
     *
     * @param activity    activity
     * @param permissions 权限列表
     * @return 参数
     */
    public RequestParams request(Activity activity, String... permissions) {
        // The owner link lets code holding only the params reach this request through getOwner().
        // Both setters only assign fields, so their order does not matter.
        params = new RequestParams(this)
                .setPermissions(permissions)
                .setActivity(activity);
        return params;
    }

    /**
     * 返回结果
     * @param result 结果
     * @param params 申请参数
     */
    public static void dispatchResult(boolean result, RequestParams params) {
        // Null params or a null callback drop the result silently. The sets are copied into new
        // lists, so the callback gets snapshots that later changes to the sets do not affect.
        if (params != null) {
            if (params.callback != null) {
                params.callback.onResult(
                        result,
                        new ArrayList<>(params.grantedPermissions),
                        new ArrayList<>(params.deniedPermissions)
                );
            }
        }
    }

    /**
     * 开始申请权限
     */
    public void start() {
        // Each task gets the same params object at construction. PermissionTask.proceed() forwards
        // that stored object, not the one passed to execute().
        if (params != null) {
            PermissionTask checkTask = new CheckPermissionTask(params);
            PermissionTask requestReasonTask = new RequestReasonTask(params);
            PermissionTask normalRequestTask = new NormalRequestTask(params);
            PermissionTask requestBackgroundTask = new RequestBackgroundPermissionTask(params);
            PermissionTask requestNotificationTask = new RequestNotificationTask(params);
            TaskChain taskChain = new TaskChain();
            taskChain.add(checkTask);
            taskChain.add(requestReasonTask);
            // Tasks from the params' task list run after the rationale step and before the normal
            // system request. By then the check task has already filled the denied, rationale and
            // pending sets.
            if (null != params.tasks && !params.tasks.isEmpty()) {
                for (PermissionTask task : params.tasks) {
                    taskChain.add(task);
                }
            }
            taskChain.add(normalRequestTask);
            taskChain.add(requestBackgroundTask);

            taskChain.execute(params);
        } else {
            // Reached when start() runs before request(). No callback fires, because there are no
            // params to hold one.
            Ut.logCommonI("权限申请参数非法...");
        }
    }

    /**
     * 权限申请参数
     */
    public static class RequestParams {
        /**
         * 需要申请的权限列表
         */
        public Set<String> permissions = new HashSet<>();
        /**
         * 获得允许的权限列表
         */
        public Set<String> grantedPermissions = new HashSet<>();
        /**
         * 被拒绝权限列表
         */
        public Set<String> deniedPermissions = new HashSet<>();
        /**
         * 需要说明的权限列表
         */
        public Set<String> rationalePermissions = new HashSet<>();
        /**
         * 等待申请的列表
         */
        public Set<String> pendingPermissions = new HashSet<>();
        /**
         * 权限申请启动器
         */
        public Launcher launcher;
        /**
         * 拦截器
         */
        public Interceptor interceptor;
        /**
         * 结果回调
         */
        public PermissionCallback callback;
        /**
         * 用于申请权限的Activity
         */
        public Activity activity;

        //-----------------------自定义Dialog的参数---------------------//
        public String title;
        /**
         * Replaces the generated list of permission descriptions in the built-in rationale dialog.
         * title, positiveText and negativeText likewise fall back to built-in text when null or
         * empty.
         */
        public String message;
        public String positiveText;
        public String negativeText;
        /**
         * Used as the body of the built-in background-location dialog, where it overrides the
         * default text.
         */
        public String reason;
        public String detail;
        public String footer;
        public String hint;
        public String toast;
        /**
         * When set, the background-location step shows it instead of its own dialog, whatever
         * useCustomDialog says. The rationale step uses it only when useCustomDialog is true.
         */
        public DialogCallback customDialog;
        //-----------------------------------------------------//
        private List<PermissionTask> tasks = new ArrayList<>();

        //----------------------标识属性----------------------//
        /**
         * 是否使用自定义Dialog
         */
        public boolean useCustomDialog = false;
        /**
         * 是否使用默认的设置页面
         */
        public boolean showSettings = false;
        /**
         * Dialog是否可取消
         */
        public boolean cancelable = false;

        /**
         * The request that created these params. It is set once in the constructor and never
         * changed here.
         */
        private PermissionRequest owner;

        public RequestParams(PermissionRequest owner) {
            this.owner = owner;
        }

        public RequestParams setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * A null or empty array keeps the current set, which starts out empty. Duplicates
         * collapse, e.g. (CAMERA, CAMERA, RECORD_AUDIO) gives a set of two.
         */
        public RequestParams setPermissions(String... permissions) {
            if (permissions != null && permissions.length > 0) {
                this.permissions = new HashSet<>(Arrays.asList(permissions));
            }
            return this;
        }

        public RequestParams setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }


        public RequestParams setCustomDialog(DialogCallback customDialog) {
            this.customDialog = customDialog;
            return this;
        }


        public RequestParams setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public RequestParams setLauncher(Launcher launcher) {
            this.launcher = launcher;
            return this;
        }

        public RequestParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public RequestParams setMessage(String message) {
            this.message = message;
            return this;
        }

        public RequestParams setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public RequestParams setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public RequestParams setToast(String toast) {
            this.toast = toast;
            return this;
        }

        public RequestParams setFooter(String footer) {
            this.footer = footer;
            return this;
        }

        public RequestParams setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public RequestParams setHint(String hint) {
            this.hint = hint;
            return this;
        }

        /**
         * When false (the default), the rationale step shows no dialog at all and goes straight
         * on. When true, it shows customDialog, or the built-in dialog if customDialog is null.
         */
        public RequestParams setUseCustomDialog(boolean useCustomDialog) {
            this.useCustomDialog = useCustomDialog;
            return this;
        }

        public RequestParams setShowSettings(boolean showSettings) {
            this.showSettings = showSettings;
            return this;
        }

        /**
         * Passed to the AlertDialogs. When true, closing a dialog by back press or outside touch
         * counts as its negative button.
         */
        public RequestParams setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Lets a task or launcher that holds only these params reach the PermissionRequest that
         * made them.
         */
        public PermissionRequest getOwner() {
            return owner;
        }
    }
}
