// Stand-in for the legacy VK SDK access token.
package com.vk.sdk;

import android.content.Context;

import java.util.Map;

public class VKAccessToken {
    private static VKAccessToken current;

    public final String accessToken;
    public final String secret;
    public final String userId;

    VKAccessToken(String accessToken, String secret, String userId) {
        this.accessToken = accessToken;
        this.secret = secret;
        this.userId = userId;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    public static VKAccessToken tokenFromParameters(Map<String, String> params) {
        return new VKAccessToken(params.get("access_token"), params.get("secret"), params.get("user_id"));
    }

    public static void replaceToken(Context context, VKAccessToken token) {
        // Kept in memory only, and the context is ignored, where the VK SDK saves the token to
        // preferences.
        current = token;
    }
}
