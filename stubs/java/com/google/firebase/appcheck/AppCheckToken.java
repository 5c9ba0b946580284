// Stand-in for Firebase App Check's token.
package com.google.firebase.appcheck;

/**
 * Concrete in this stub, whereas Firebase's AppCheckToken is an abstract class.
 */
public class AppCheckToken {
    private final String token;
    private final long expire;

    AppCheckToken(String token, long expire) {
        this.token = token;
        this.expire = expire;
    }

    public String getToken() {
        return token;
    }

    public long getExpireTimeMillis() {
        return expire;
    }
}
