// Stand-in for AppAuth.
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationRequest {

    public static class Builder {
        /**
         * Every argument is ignored in this stub, unlike AppAuth, which builds the request from
         * them.
         */
        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest();
        }
    }
}
