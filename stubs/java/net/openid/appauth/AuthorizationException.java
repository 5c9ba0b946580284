// Stand-in for AppAuth.
package net.openid.appauth;

import android.content.Intent;

import standin.AccountPickerActivity;

public class AuthorizationException extends Exception {
    public final String error;

    AuthorizationException(String error) {
        super(error);
        this.error = error;
    }

    /**
     * AppAuth reads this from an intent extra; here a missing pick gives access_denied and an
     * empty name gives invalid_request.
     */
    public static AuthorizationException fromIntent(Intent data) {
        String name = AccountPickerActivity.picked(data);
        if (name == null) return new AuthorizationException("access_denied");
        return name.isEmpty() ? new AuthorizationException("invalid_request") : null;
    }
}
