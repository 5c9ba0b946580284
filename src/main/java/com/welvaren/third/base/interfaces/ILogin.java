/*
 * Contract for login bindings: library check, init returning success, login started from an
 * activity, logout, and onLoginResult, which receives the activity result.
 */
package com.welvaren.third.base.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;

public interface ILogin {

    boolean hasLib();

    boolean init(Context context, ThirdParams data, ResultCallback callback);

    void login(Activity activity, ThirdParams data, ResultCallback callback);

    void logout();

    void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback callback);
}
