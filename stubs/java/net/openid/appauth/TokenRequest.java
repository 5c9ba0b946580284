// Stand-in for AppAuth.
package net.openid.appauth;

/**
 * Keeps only the authorization code, unlike AppAuth's full token request.
 */
public class TokenRequest {
    final String code;

    TokenRequest(String code) {
        this.code = code;
    }
}
