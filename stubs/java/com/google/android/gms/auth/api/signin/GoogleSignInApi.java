// Stand-in for Google Play services legacy sign-in: the sign-in intent opens the account picker,
// the result carries an id token made from the picked account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import standin.AccountPicker;
import standin.AccountPickerActivity;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return AccountPickerActivity.intent(client.getContext(), "Google");
    }

    public void signOut(GoogleApiClient client) {
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = AccountPickerActivity.picked(data);
        if (name == null) {
            return new GoogleSignInResult(null, new Status(Status.CANCELED, "canceled"));
        }
        if (name.isEmpty()) {
            return new GoogleSignInResult(null, new Status(Status.ERROR, "no account picked"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(AccountPicker.token("google", name)), new Status(Status.SUCCESS, null));
    }
}
