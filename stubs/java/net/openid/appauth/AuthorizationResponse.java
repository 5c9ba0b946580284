// Stand-in for AppAuth.
package net.openid.appauth;

import android.content.Intent;

import standin.AccountPicker;
import standin.AccountPickerActivity;

public class AuthorizationResponse {
    final String code;

    private AuthorizationResponse(String code) {
        this.code = code;
    }

    public static AuthorizationResponse fromIntent(Intent data) {
        String name = AccountPickerActivity.picked(data);
        // The code is made from the picked name here rather than issued by an authorization
        // server.
        return name == null || name.isEmpty() ? null : new AuthorizationResponse(AccountPicker.token("google", name));
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(code);
    }
}
