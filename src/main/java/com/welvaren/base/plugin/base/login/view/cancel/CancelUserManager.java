/*
 * Runs the account-cancellation flow. requestCancelUser checks the context and the current user,
 * then showCancelUserView opens a first dialog whose continue action picks a path by userType.
 * Register-type users pass through a second verify dialog, Apple users first get an authorization
 * code from the adapter's Apple login view, and other types submit at once; each path that reaches
 * submission calls cancelUserRequest. On success the open dialogs are dismissed and a confirmation
 * dialog reports code 0 when its button is pressed, while a failure shows a toast and forwards the
 * server's code. All calls share the dialogs and views held in static fields, which onDestroy
 * releases for the given activity.
 */
package com.welvaren.base.plugin.base.login.view.cancel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.welvaren.base.plugin.base.RegionConfig;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.view.ViewClassNames;
import com.welvaren.base.plugin.base.login.view.base.LoginViewFactory;
import com.welvaren.base.plugin.base.login.view.cancel.interfaces.ICancelUserListener;
import com.welvaren.base.plugin.base.login.view.cancel.interfaces.ICancelUserVerifyListener;
import com.welvaren.base.plugin.base.login.view.cancel.ui.BaseCancelUserVerifyView;
import com.welvaren.base.plugin.base.login.view.cancel.ui.BaseCancelUserView;
import com.welvaren.base.plugin.base.utils.dialog.CustomDialogUtil;
import com.welvaren.base.plugin.base.utils.dialog.DialogUtil;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

import java.lang.reflect.Constructor;

/**
 * Each dialog is created once per activity and reused across its calls, while its content view is
 * rebuilt on every show so the new listener captures the current userInfo and callback.
 */
public class CancelUserManager {
    /**
     * The view most recently attached to cancelUserDialog; it is replaced on each show and cleared
     * together with its dialog.
     */
    private static BaseCancelUserView cancelUserView;
    private static BaseCancelUserVerifyView cancelUserVerifyView;
    /**
     * Kept while getOwnerActivity() matches the activity passed in; otherwise showCancelUserView
     * builds a new one in its place.
     */
    private static Dialog cancelUserDialog;
    private static Dialog cancelUserVerifyDialog;

    /**
     * 请求注销帐号
     *
     * @param context  上下文
     * @param listener 接口
     */
    public static void requestCancelUser(final Context context, final SsjjHaiWaiListener listener) {
        // A null context ends the flow with code 1 and shows nothing, since every later step needs
        // a context to toast or to build a dialog.
        if (context == null) {
            if (listener != null) {
                listener.onCallback(1, "context is null", null);
            }
        } else {
            final UserInfo userInfo = BaseLoginAdapterImpl.getInstance().getUserInfo();
            Ut.logBaseI("CancelUserManager", "当前账号" + userInfo.toString());
            // Guest accounts ("TMP") are turned away before any region check: a toast shows, and
            // the listener gets code 1 with the same localized text.
            if (userInfo.userType.equals("TMP")) {
                Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("遊客帳號需要先綁定正式帳號，才能提交註銷申請"));
                if (listener != null) {
                    listener.onCallback(1, BaseLanguageUtils.getValue("遊客帳號需要先綁定正式帳號，才能提交註銷申請"), null);
                }
            } else {
                // The comparison ignores case and is false for null. A region of "GLOBAL"
                // therefore goes on to the mail_status check, while any other value, null
                // included, opens the view with no email requirement.
                if (!"global".equalsIgnoreCase(RegionConfig.getRegion())) {
                    // From here on the context is used as an Activity, which owns the dialogs.
                    showCancelUserView((Activity) context, userInfo, listener);
                } else {
                    // In the global region only mail_status "1" continues; any other value shows a
                    // toast and returns code 1.
                    if (userInfo.mail_status.equals("1")) {
                        showCancelUserView((Activity) context, userInfo, listener);
                    } else {
                        Ut.logBaseI("CancelUserManager", "需要用户先绑定邮箱，再提交注销申请");
                        Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("需要用户先绑定邮箱，再提交注销申请"));
                        if (listener != null) {
                            listener.onCallback(1, BaseLanguageUtils.getValue("需要用户先绑定邮箱，再提交注销申请"), null);
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示注销帐号界面
     */
    public static void showCancelUserView(final Activity activity, final UserInfo userInfo, final SsjjHaiWaiListener listener) {
        // Reuse depends only on the owner activity, so showing the flow for another activity
        // replaces the shared dialog.
        if (cancelUserDialog == null || cancelUserDialog.getOwnerActivity() != activity) {
            cancelUserDialog = DialogUtil.createDialog(activity);
        }
        cancelUserView = createCancelUserView(activity);
        cancelUserView.setCancelUserListener(new ICancelUserListener() {
            @Override
            public void onClose() {
                // Closing this first view reports code 2, while closing the verify view reports
                // code 1.
                if (cancelUserDialog != null) {
                    cancelUserDialog.dismiss();
                }
                if (listener != null) {
                    listener.onCallback(2, "Cancel user canceled", null);
                }
            }

            @Override
            public void onContinue() {
                // Only REGISTER and TMP2REGISTER open the password and verify-code dialog. The
                // first dialog stays open beneath it and is dismissed only after the request
                // succeeds.
                if (userInfo.userType.equals("REGISTER") || userInfo.userType.equals("TMP2REGISTER")) {
                    showCancelUserVerifyView(activity, listener);
                } else if ("APPLE".equals(userInfo.userType) || "TMP2APPLE".equals(userInfo.userType)) {
                    // Apple-linked accounts sign in again first, with request code 100. The
                    // returned authorizationCode is sent as the third credential, with an empty
                    // password and verify code.
                    BaseLoginAdapterImpl.getInstance().showIosLoginView(activity,100, new SsjjHaiWaiListener() {
                        @Override
                        public void onCallback(int code, String message, SsjjHaiWaiParams params) {
                            if(code==0){
                                String authorizationCode =params.getStringParam("authorizationCode");
                                BaseLoginAdapterImpl.getInstance().cancelUserRequest(activity, "", "", authorizationCode, new SsjjHaiWaiListener() {
                                    @Override
                                    public void onCallback(int code, String message, SsjjHaiWaiParams params) {
                                        if (code == 0) {
                                            if (cancelUserDialog != null) {
                                                cancelUserDialog.dismiss();
                                            }
                                            // The listener is told of success only later, when the
                                            // user presses the confirm button in this dialog, and
                                            // not when the request returns.
                                            showCancelSuccessDialog(activity, BaseLanguageUtils.getValue("註銷申請已提交，我們將在15天內處理您的註銷申請，期間若重新登入該帳號，註銷申請將被自動撤銷。"), listener);
                                        } else {
                                            // An empty message gives no toast, but the code,
                                            // message and params still go to the listener
                                            // unchanged.
                                            if (!Ut.isStringEmpty(message)) {
                                                Ut.toastMsg(activity, message);
                                            }
                                            if (listener != null) {
                                                listener.onCallback(code, message, params);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Any other user type submits with all three credentials empty and no further
                    // verification step.
                    BaseLoginAdapterImpl.getInstance().cancelUserRequest(activity, "", "", "", new SsjjHaiWaiListener() {
                        @Override
                        public void onCallback(int code, String message, SsjjHaiWaiParams params) {
                            if (code == 0) {
                                if (cancelUserDialog != null) {
                                    cancelUserDialog.dismiss();
                                }
                                showCancelSuccessDialog(activity, BaseLanguageUtils.getValue("註銷申請已提交，我們將在15天內處理您的註銷申請，期間若重新登入該帳號，註銷申請將被自動撤銷。"), listener);
                            } else {
                                if (!Ut.isStringEmpty(message)) {
                                    Ut.toastMsg(activity, message);
                                }
                                if (listener != null) {
                                    listener.onCallback(code, message, params);
                                }
                            }
                        }
                    });
                }
            }
        });
        // The view is attached only after its listener is set, so the dialog always shows a view
        // wired to this call's userInfo and listener.
        DialogUtil.attachView(activity, cancelUserDialog, cancelUserView, true);
        cancelUserDialog.show();
    }

    /** Lets go of the dialogs and views kept for an activity that is destroyed. */
    public static void onDestroy(Activity activity) {
        // Each dialog is released only when its owner is the given activity, so destroying another
        // activity leaves it in place. The references are dropped here without calling dismiss.
        if (cancelUserDialog != null && cancelUserDialog.getOwnerActivity() == activity) {
            cancelUserDialog = null;
            cancelUserView = null;
        }
        if (cancelUserVerifyDialog != null && cancelUserVerifyDialog.getOwnerActivity() == activity) {
            cancelUserVerifyDialog = null;
            cancelUserVerifyView = null;
        }
    }

    /**
     * 显示注销申请提交成功提示
     *
     * @param message  提示信息
     * @param listener 接口
     */
    public static void showCancelSuccessDialog(Activity activity, String message, final SsjjHaiWaiListener listener) {
        // A fresh dialog is built on every call and is not stored in a static field, so onDestroy
        // does not touch it. Only the confirm button gets a click listener.
        Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_THREE, activity, BaseLanguageUtils.getValue("提示"), message, BaseLanguageUtils.getValue("確認"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place in the flow that reports code 0.
                if (listener != null) {
                    listener.onCallback(0, "Cancel user successful", null);
                }
            }
        }, null, null);
        dialog.show();
    }


    /**
     * 显示注销帐号验证界面
     */
    private static void showCancelUserVerifyView(final Context context, final SsjjHaiWaiListener listener) {
        // Same reuse rule as the first dialog: the context is compared with the owner activity,
        // and a mismatch builds a new dialog.
        if (cancelUserVerifyDialog == null || cancelUserVerifyDialog.getOwnerActivity() != context) {
            cancelUserVerifyDialog = DialogUtil.createDialog((Activity) context);
        }
        cancelUserVerifyView = createCancelUserVerifyView(context);
        cancelUserVerifyView.setCancelUserVerifyListener(new ICancelUserVerifyListener() {
            @Override
            public void onClose() {
                if (cancelUserVerifyDialog != null) {
                    cancelUserVerifyDialog.dismiss();
                }
                if (listener != null) {
                    listener.onCallback(1, "cancel user canceled", null);
                }
            }

            @Override
            public void onCancelUser(SsjjHaiWaiParams params) {
                // The verify view hands over the typed values under the keys "password" and
                // "verifyCode"; they are sent with an empty authorization code.
                String password = params.getStringParam("password");
                String verifyCode = params.getStringParam("verifyCode");
                BaseLoginAdapterImpl.getInstance().cancelUserRequest(context, password, verifyCode, "", new SsjjHaiWaiListener() {
                    @Override
                    public void onCallback(int code, String message, SsjjHaiWaiParams params) {
                        if (code == 0) {
                            if (cancelUserVerifyDialog != null) {
                                cancelUserVerifyDialog.dismiss();
                            }

                            // Both dialogs are closed on success, because the first one stayed
                            // open under the verify dialog.
                            if (cancelUserDialog != null) {
                                cancelUserDialog.dismiss();
                            }
                            showCancelSuccessDialog((Activity) context, BaseLanguageUtils.getValue("註銷申請已提交，我們將在15天內處理您的註銷申請，期間若重新登入該帳號，註銷申請將被自動撤銷。"), listener);
                        } else {
                            if (!Ut.isStringEmpty(message)) {
                                Ut.toastMsg(context, message);
                            }
                            if (listener != null) {
                                listener.onCallback(code, message, params);
                            }
                        }
                    }
                });
            }
        });
        DialogUtil.attachView((Activity) context, cancelUserVerifyDialog, cancelUserVerifyView, true);
        cancelUserVerifyDialog.show();
    }

    /**
     * 创建注销帐号UI
     *
     * @param context 上下文
     */
    private static BaseCancelUserView createCancelUserView(Context context) {
        // The first class from ViewClassNames.cancelUserViewClassNames that loads is built through
        // its public (Context) constructor. If none loads, or construction or the cast throws (the
        // error is logged), the shared factory supplies the view instead.
        Class clazz = loadCancelUserViewClass();
        if (clazz != null) {
            try {
                Constructor constructor = clazz.getConstructor(Context.class);
                return (BaseCancelUserView) constructor.newInstance(context);
            } catch (Exception e) {
                Ut.logBaseException(e);
            }
        }
        return LoginViewFactory.getInstance().createCancelUserView(context);
    }

    /**
     * 创建注销帐号验证UI
     *
     * @param context 上下文
     */
    private static BaseCancelUserVerifyView createCancelUserVerifyView(Context context) {
        // Same order as for the first view, using ViewClassNames.cancelUserVerifyViewClassNames,
        // then the factory's verify view.
        Class clazz = loadCancelUserVerifyViewClass();
        if (clazz != null) {
            try {
                Constructor constructor = clazz.getConstructor(Context.class);
                return (BaseCancelUserVerifyView) constructor.newInstance(context);
            } catch (Exception e) {
                Ut.logBaseException(e);
            }
        }
        return LoginViewFactory.getInstance().createCancelUserVerifyView(context);
    }

    /**
     * 加载UI类
     */
    private static Class<?> loadCancelUserViewClass() {
        Class clazz = null;
        // Names are tried in array order, and the first class that loads is returned. Example: for
        // names {A, B} where only B exists, A throws ClassNotFoundException, clazz stays null, and
        // B is returned. The result is null when no name loads or the array is empty.
        for (String className : ViewClassNames.cancelUserViewClassNames) {
            try {
                clazz = Class.forName(className);
                if (clazz != null) {
                    break;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return clazz;
    }

    /**
     * 加载UI验证类
     */
    private static Class<?> loadCancelUserVerifyViewClass() {
        Class clazz = null;
        // Same search as loadCancelUserViewClass over the verify-view names; a missing class is
        // skipped without logging.
        for (String className : ViewClassNames.cancelUserVerifyViewClassNames) {
            try {
                clazz = Class.forName(className);
                if (clazz != null) {
                    break;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return clazz;
    }
}
