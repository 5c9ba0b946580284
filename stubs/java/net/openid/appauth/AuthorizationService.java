// Stand-in for AppAuth: the authorization intent opens the account picker; the code of the
// picked account is exchanged for an id token made from it.
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;

import standin.AccountPickerActivity;

public class AuthorizationService {
    private final Context context;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    public Intent getAuthorizationRequestIntent(AuthorizationRequest request) {
        return AccountPickerActivity.intent(context, "Google");
    }

    public void performTokenRequest(TokenRequest request, TokenResponseCallback callback) {
        callback.onTokenRequestCompleted(new TokenResponse(request.code, request.code), null);
    }

    public void dispose() {
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }
}
