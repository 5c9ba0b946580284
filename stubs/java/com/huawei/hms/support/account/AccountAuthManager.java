// Stand-in for the Huawei account kit: sign-in shows the account picker and answers an
// authorization code made from the picked account.
package com.huawei.hms.support.account;

import android.app.Activity;

import standin.AccountPicker;

public final class AccountAuthManager {
    public static final int CANCELED = 2012;
    public static final int FAILED = 2001;

    public interface SignInListener {
        void onSignIn(AuthAccount account);

        void onFailure(int code, String message);
    }

    public static final class AuthAccount {
        private final String authorizationCode;

        AuthAccount(String authorizationCode) {
            this.authorizationCode = authorizationCode;
        }

        public String getAuthorizationCode() {
            return authorizationCode;
        }
    }

    public static void signIn(Activity activity, final SignInListener listener) {
        AccountPicker.show(activity, "HUAWEI ID", new AccountPicker.Listener() {
            @Override
            public void onPicked(String name) {
                if (name == null) {
                    listener.onFailure(CANCELED, "sign in canceled");
                } else if (name.isEmpty()) {
                    listener.onFailure(FAILED, "no account picked");
                } else {
                    // The code is made on the device from the picked name, where Huawei's account
                    // kit gets it from Huawei's server.
                    listener.onSignIn(new AuthAccount(AccountPicker.token("huawei", name)));
                }
            }
        });
    }
}
