package com.welvaren.third.base.interfaces;

import android.content.Context;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.LoginResult2;

public interface IPurchase {

    boolean hasLib();

    boolean init(Context context, LoginResult2 data, ResultCallback callback);
}
