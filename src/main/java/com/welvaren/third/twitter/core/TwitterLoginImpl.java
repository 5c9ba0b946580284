package com.welvaren.third.twitter.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;

/**
 * Twitter login runs as a web login of the base login adapter (server-issued authorization page),
 * so there is no SDK to drive here.
 */
public class TwitterLoginImpl implements ILogin {

    @Override
    public boolean hasLib() {
        return false;
    }

    @Override
    public boolean init(Context context, ThirdParams data, ResultCallback callback) {
        return false;
    }

    @Override
    public void login(Activity activity, ThirdParams data, ResultCallback callback) {
        if (callback != null) {
            callback.onCallback(1, "twitter login runs as web login", null);
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
    }

    /**
     * The verifier of the web authorization, as the server's Twitter login takes it.
     */
    public ThirdParams getTokens(String verifier) {
        ThirdParams result = new ThirdParams();
        result.put("oauth_verifier", verifier);
        return result;
    }
}
