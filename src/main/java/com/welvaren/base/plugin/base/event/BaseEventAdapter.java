package com.welvaren.base.plugin.base.event;

import android.content.Context;

import com.welvaren.net.SsjjHaiWaiParams;

/**
 * Event adapter of the base plugin; SdkManager holds one and sends the game's logs through it.
 */
public abstract class BaseEventAdapter {

    public abstract void init(Context appContext);

    public abstract void logPurchaseEvent(Context appContext, String orderId, String payCount);

    public abstract void logEvent(Context appContext, String eventName, SsjjHaiWaiParams param);
}
