/*
 * Contract for event-tracking bindings: hasLib reports whether the library is present, init takes
 * parameters and a callback and returns success, then purchase and named events are logged.
 */
package com.welvaren.third.base.interfaces;

import android.content.Context;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;

public interface IEvent {

    boolean hasLib();

    boolean init(Context context, ThirdParams data, ResultCallback callback);

    void logPurchaseEvent(Context context, String value1, String value2);

    void logEvent(Context context, String eventName, ThirdParams extraData);
}
