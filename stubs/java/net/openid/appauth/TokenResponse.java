// Stand-in for AppAuth.
package net.openid.appauth;

/**
 * Only two of AppAuth's token response fields are kept here.
 */
public class TokenResponse {
    public final String accessToken;
    public final String idToken;

    TokenResponse(String accessToken, String idToken) {
        this.accessToken = accessToken;
        this.idToken = idToken;
    }
}
