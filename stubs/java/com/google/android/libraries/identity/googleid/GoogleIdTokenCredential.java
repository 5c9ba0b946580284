// Stand-in for Sign in with Google (googleid) id token credential.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    static GoogleIdTokenCredential of(String id, String idToken) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("id_token", idToken);
        return new GoogleIdTokenCredential(data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data == null || data.getString("id_token") == null) {
            throw new IllegalArgumentException("not a Google id token credential");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getIdToken() {
        return getData().getString("id_token");
    }

    public String getId() {
        return getData().getString("id");
    }

    /**
     * Gives the account id as the display name; the library reads a separate display name, which
     * may be null.
     */
    public String getDisplayName() {
        return getData().getString("id");
    }
}
