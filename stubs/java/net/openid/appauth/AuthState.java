// Stand-in for AppAuth AuthState: keeps the last code and id token.
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {
    private final JSONObject json;

    private AuthState(JSONObject json) {
        this.json = json;
    }

    public static AuthState jsonDeserialize(String s) throws JSONException {
        return new AuthState(new JSONObject(s));
    }

    public void update(AuthorizationResponse response, AuthorizationException ex) {
        // Only the code and error keys change here, while AppAuth keeps the whole last response
        // and serializes it in another layout.
        put("code", response == null ? null : response.code);
        put("error", ex == null ? null : ex.error);
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        put("id_token", response == null ? null : response.idToken);
        put("error", ex == null ? null : ex.error);
    }

    public String jsonSerializeString() {
        return json.toString();
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
