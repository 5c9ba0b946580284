// Stand-in for the Facebook SDK LoginManager: login opens the account picker for a result; the
// answer comes back through the CallbackManager the callback was registered with.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import standin.AccountPicker;
import standin.AccountPickerActivity;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        // A manager not made by CallbackManager.Factory.create is silently skipped here, while the
        // SDK throws a FacebookException for it.
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            return;
        }
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String name = AccountPickerActivity.picked(data);
                if (resultCode != Activity.RESULT_OK || name == null) {
                    callback.onCancel();
                } else if (name.isEmpty()) {
                    callback.onError(new FacebookException("no account picked"));
                } else {
                    AccessToken token = new AccessToken(AccountPicker.token("facebook", name));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /**
     * The permissions are ignored; the account picker yields a token whatever was asked for.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(AccountPickerActivity.intent(activity, "Facebook"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
