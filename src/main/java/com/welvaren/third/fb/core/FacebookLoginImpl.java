/*
 * Implements Facebook login for the entry. If a current access token exists, its token string is
 * returned at once. Otherwise a login callback is registered on the entry's CallbackManager and
 * the SDK login flow starts, with the outcome arriving once the activity result reaches that
 * manager. Results go to the ResultCallback as code 0 with a facebookLoginToken value, 1 with the
 * error message, or 2 on cancel. Errors are also reported with code 203013.
 */
package com.welvaren.third.fb.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.report.ReportManager;

public class FacebookLoginImpl implements ILogin {

    @Override
    public boolean hasLib() {
        try {
            // The presence of AccessToken decides whether the login library is packaged.
            Class.forName("com.facebook.AccessToken");
            Ut.logCommonI("FacebookLoginImpl", "has facebook login libs");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonE("FacebookLoginImpl", "facebook login libs is empty!");
            return false;
        }
    }

    @Override
    public boolean init(Context context, ThirdParams extraData, ResultCallback callback) {
        return false;
    }

    @Override
    public void login(final Activity activity, ThirdParams extraData, final ResultCallback callback) {
        try {
            // Any non-null current token counts as already logged in, so no dialog is shown and
            // the token's validity is not checked here.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                // The callback is registered before the login starts so that the result forwarded
                // through FacebookEntry.onActivityResult reaches it. Every call without a token
                // registers a fresh callback on the shared LoginManager.
                LoginManager.getInstance().registerCallback(FacebookEntry.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        ThirdParams result = new ThirdParams();
                        // A fresh login passes its token under the same facebookLoginToken key as
                        // the cached-token path below.
                        result.put("facebookLoginToken", loginResult.getAccessToken().getToken());
                        if (callback != null) {
                            callback.onCallback(0, "successs", result);
                        }
                        Ut.logCommonI("FacebookLoginImpl", "facebook login successful");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (callback != null) {
                            callback.onCallback(1, error.getMessage(), null);
                        }
                        Ut.logCommonE("FacebookLoginImpl", "facebook login error:" + error.getMessage());
                        ReportManager.getInstance().reportError(203013, error.getMessage());
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCallback(2, "user cancel", null);
                        }
                        Ut.logCommonI("FacebookLoginImpl", "facebook login canceled");
                    }
                });
                // The login starts with no explicit permission list. The method returns before the
                // user finishes, and the result arrives through the callback above.
                LoginManager.getInstance().logInWithReadPermissions(activity, null);
            } else {
                ThirdParams result = new ThirdParams();
                result.put("facebookLoginToken", accessToken.getToken());
                if (callback != null) {
                    callback.onCallback(0, "facebook login successful", result);
                }
                Ut.logCommonI("FacebookLoginImpl", "has token, facebook login successful");
            }
        } catch (Exception e) {
            // An exception here is logged, reported with code 203013 and answered with code 1.
            Ut.logCommonException("FacebookLoginImpl", e);
            ReportManager.getInstance().reportError(203013, e.getMessage());
            if (callback != null) {
                callback.onCallback(1, "facebook login exception: " + e.getMessage(), null);
            }
        }
    }

    @Override
    public void logout() {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // logOut is called only when a token exists. Any Throwable, including a missing class,
            // is swallowed, so logout never fails the caller.
            if (accessToken != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {

    }

    public boolean invoke(String methodName, ThirdParams extraData, ResultCallback callback) {
        return false;
    }
}
