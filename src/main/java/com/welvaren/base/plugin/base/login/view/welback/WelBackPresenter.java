/*
 * Handles clicks on the welcome-back screen, acting only when the page id is the welcome-back view
 * and choosing the action by component id. Social buttons set BaseLoginAdapterImpl's static
 * login-type fields or view arguments to 5 and start that provider's login. Facebook and Huawei
 * tokens come back through callbacks to the adapter. Switch logs out of three providers and shows
 * the login view, and close cancels. Confirm either cancels or auto-logs in a saved user, and
 * delete removes a saved user.
 */
package com.welvaren.base.plugin.base.login.view.welback;

import android.app.Activity;
import android.content.Context;

import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.ui.listener.BindAccountListener;
import com.welvaren.base.plugin.base.login.user.UserAccountManager;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.view.base.BasePresenter;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.huawei.HuaWeiEntry;
import com.welvaren.third.vk.VkEntry;
import com.welvaren.utils.Ut;

import java.util.ArrayList;

/**
 * 欢迎回来页
 *
 */
public class WelBackPresenter extends BasePresenter<WelBackView> {


    public WelBackPresenter(Context context, WelBackView view) {
        super(context, view);
    }

    @Override
    public Object getResult(int typeId, int action, SsjjHaiWaiParams data) {
        // Answers null for every type and action.
        return null;
    }

    @Override
    public void onClick(int pId, int typeId, boolean clicked, SsjjHaiWaiParams data) {

        // 欢迎回来界面
        if (pId == ViewEnum.getViewWelBack()) {
            // 邮箱登录
            if (typeId == ViewEnum.getComponentBtnEmail()) {
                showBindRegAccountView();
            } else if (typeId == ViewEnum.getComponentBtnGoogle()) {      // google登录
                googleLogin();
            } else if (typeId == ViewEnum.getComponentBtnFacebook()) {       // facebook登录
                facebookLogin();
            } else if (typeId == ViewEnum.getComponentBtnApple()) {      // apple登录
                appleLogin();
            } else if (typeId == ViewEnum.getComponentBtnVk()) {      // vkontakte登录
                vkLogin();
            } else if (typeId == ViewEnum.getComponentBtnTwitter()) {      // twitter登录
                twitterLogin();
            } else if (typeId == ViewEnum.getComponentBtnHuawei()) {      // huawei登录
                huaweiLogin();
            } else if (typeId == ViewEnum.getComponentBtnSwitch()) {// 切换用户按钮点击
                logoutAndShowLogin();
            } else if (typeId == ViewEnum.getComponentIvClose()) { // 欢迎回来页点击返回
                // The caller's listener travels in the params under the key "listener"; if it is
                // null, only the dismiss happens.
                BindAccountListener listener = (BindAccountListener) data.getObj("listener");
                cancelLogin(listener);
            } else if (typeId == ViewEnum.getComponentBtnConfirm()) { // 欢迎回来页点确定

                String userName = data.get("userName");

                // Confirm switches user only when a name was given and the adapter's call type is
                // CALL_SWITCH_USER; otherwise it behaves exactly like close.
                if (Ut.isStringEmpty(userName)
                        || BaseLoginAdapterImpl.getInstance().getCallType() != BaseLoginAdapterImpl.CALL_SWITCH_USER) {
                    BindAccountListener listener = (BindAccountListener) data.getObj("listener");
                    cancelLogin(listener);
                } else {
                    UserInfo user;
                    // If the chosen name is the current user, the temp-account record is preferred
                    // and the normal-account record is the fallback. Any other name is searched
                    // for in the full saved-user list.
                    if (userName.equals(BaseLoginAdapterImpl.getInstance().getUserInfo().username)) {

                        user = BaseLoginAdapterImpl.getInstance().getUserManager()
                                .getUserInfo(UserAccountManager.tempAccountType);

                        if (user == null) {
                            user = BaseLoginAdapterImpl.getInstance().getUserManager()
                                    .getUserInfo(UserAccountManager.normalAccountType);
                        }
                    } else {
                        ArrayList<UserInfo> allUserList = BaseLoginAdapterImpl.getInstance().getAllUserList();
                        user = UserAccountManager.findUserByName(allUserList, userName);
                    }
                    // The user passed here is null when neither lookup finds a record.
                    BaseLoginAdapterImpl.getInstance().autoLogin(mContext, user, false);
                }

            } else if (typeId == ViewEnum.getComponentIvDelete()) { // 删除用户

                if (data != null) {
                    // Does nothing when data is missing or the value under "deleteUser" is not a
                    // UserInfo.
                    Object user = data.getObj("deleteUser");
                    if (user instanceof UserInfo) {
                        deleteUser((UserInfo) user);
                    }
                }
            }
        }

    }

    /**
     * Google登录
     */
    private void googleLogin() {
        // The value 5 is used for every provider in this class, both for these static type fields
        // and for the Apple and Twitter view arguments.
        BaseLoginAdapterImpl.sGLoginType = 5;
        GoogleEntry.getInstance().logout();
        // mContext must be an Activity for this cast and the matching ones in the Facebook and
        // Huawei logins.
        GoogleEntry.getInstance().login((Activity) this.mContext);

    }

    /**
     * Facebook登录
     */
    private void facebookLogin() {
        BaseLoginAdapterImpl.sFBLoginType = 5;
        FacebookEntry fb = FacebookEntry.getInstance();

        fb.logout();
        fb.login((Activity) this.mContext, new ResultCallback() {

            @Override
            public void onCallback(int code, String msg, ThirdParams res) {
                // Code 0 with a non-empty token starts fbLogin, and code 1 toasts msg. Any other
                // code, a null result or an empty token does nothing.
                if (code == 0) {
                    if (res != null) {
                        String facebookLoginToken = res.getString("facebookLoginToken");
                        if (!Ut.isStringEmpty(facebookLoginToken)) {
                            BaseLoginAdapterImpl.getInstance().fbLogin(facebookLoginToken);
                        }
                    }
                } else if (code == 1) {
                    Ut.toastMsg(mContext, msg);
                }
            }

        });

    }

    /**
     * Apple登录
     */
    private void appleLogin() {
        BaseLoginAdapterImpl.getInstance().showIosLoginView(mContext, 5);

    }

    /**
     * Vkontakte登录
     */
    private void vkLogin() {
        BaseLoginAdapterImpl.sVKLoginType = 5;
        VkEntry vk = VkEntry.getInstance();
        vk.logout();
        BaseLoginAdapterImpl.getInstance().vkLoginBegin();
    }

    /**
     * Twitter登录
     */
    private void twitterLogin() {
        BaseLoginAdapterImpl.getInstance().showTwitterLoginView(mContext, 5);
    }

    /**
     * Huawei登录
     */
    private void huaweiLogin() {
        BaseLoginAdapterImpl.sHuaWeiLoginType = 5;
        HuaWeiEntry hw = HuaWeiEntry.getInstance();
        ResultCallback callback = new OnHuaWeiLoginListener();
        // Unlike Google, Facebook and VK, no logout precedes the Huawei login.
        hw.login((Activity) this.mContext, callback);

    }

    private void cancelLogin(BindAccountListener listener) {
        // Closes the login UI before notifying the listener.
        BaseLoginAdapterImpl.getInstance().dismiss();

        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * 删除用户
     *
     * @param user 要删除的用户
     */
    private void deleteUser(UserInfo user) {
        // Both list flags are cleared even when user is null.
        BaseLoginAdapterImpl.getInstance().setHasEmailUserList(false);
        BaseLoginAdapterImpl.getInstance().setHasAllUserList(false);

        UserAccountManager um = BaseLoginAdapterImpl.getInstance().getUserManager();
        if (user != null) {
            um.removeUser(user);

            UserInfo defaultUser = um.getUserInfo(UserAccountManager.normalAccountType);
            // Uses "" + to compare suid as text, ignoring case. If the removed user's suid is 1001
            // and the saved default's suid is "1001", the default slot is emptied by storing null.
            if (defaultUser != null && ("" + user.suid).equalsIgnoreCase(defaultUser.suid)) {
                um.putUserInfo(null, UserAccountManager.normalAccountType);
            }
        }
    }

    private class OnHuaWeiLoginListener implements ResultCallback {
        @Override
        public void onCallback(int code, String msg, ThirdParams res) {
            // Only code 0 counts as success, and any other code toasts msg. A success with a
            // missing or empty token is silently ignored.
            if (code == 0) {
                if (res != null && !Ut.isStringEmpty(res.getString("huaWeiToken"))) {
                    String huaWeiToken = res.getString("huaWeiToken");

                    BaseLoginAdapterImpl.getInstance().huaWeiLogin(huaWeiToken);
                }
            } else {
                Ut.toastMsg(mContext, msg);
            }
        }
    }

    private void showBindRegAccountView() {
        BaseLoginAdapterImpl.getInstance().showBindRegAccountView();
    }

    private void logoutAndShowLogin() {
        // Logs out Google, Facebook and VK but not Huawei before showing the login view.
        GoogleEntry.getInstance().logout();
        FacebookEntry.getInstance().logout();
        VkEntry.getInstance().logout();
        BaseLoginAdapterImpl.getInstance().showLoginView();
    }
}
