// Stand-in for Sign in with Google (googleid): the option answers a Google id token credential.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

import standin.AccountPicker;

public class GetSignInWithGoogleOption extends CredentialOption {

    @Override
    protected Credential credentialFor(String account) {
        return GoogleIdTokenCredential.of(account, AccountPicker.token("google", account));
    }

    public static class Builder {
        public Builder(String serverClientId) {
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption();
        }
    }
}
