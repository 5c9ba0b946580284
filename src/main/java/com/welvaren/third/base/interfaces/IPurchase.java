/*
 * Contract for purchase bindings, limited to a library check and an init that returns success.
 */
package com.welvaren.third.base.interfaces;

import android.content.Context;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;

public interface IPurchase {

    boolean hasLib();

    boolean init(Context context, ThirdParams data, ResultCallback callback);
}
