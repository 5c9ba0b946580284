/*
 * Declares where analytics events go, and every method takes an application Context first. A
 * purchase call carries an order id and an amount. Generic calls carry an event name plus
 * SsjjHaiWaiParams, and there is one per target. Fixed calls cover each account, server, role and
 * lifecycle step, passing only the ids, names or level that step needs.
 */
package com.welvaren.base.plugin.base.event;

import android.content.Context;

import com.welvaren.net.SsjjHaiWaiParams;

/**
 * Where the adapter's events go (the third-party analytics SDKs by default).
 */
public interface EventBehavior {

    /**
     * payCount is a String, not a number; EventLogDispatcher.logPurchaseEvent takes the same order
     * id and amount pair and turns a null into an empty string.
     */
    void logPurchaseEvent(Context appContext, String orderId, String payCount);

    /**
     * logFbEvent, logAfEvent and logFirebaseEvent share this exact signature, so the caller picks
     * the destination by which method it calls, never by an argument.
     */
    void logEvent(Context appContext, String eventName, SsjjHaiWaiParams param);

    void logFbEvent(Context appContext, String eventName, SsjjHaiWaiParams param);

    void logAfEvent(Context appContext, String eventName, SsjjHaiWaiParams param);

    void logFirebaseEvent(Context appContext, String eventName, SsjjHaiWaiParams param);

    void logLoginEvent(Context appContext);

    void logRegisterEvent(Context appContext);

    void logBindAccount(Context appContext);

    void logBindEmail(Context appContext);

    void logRegisterDevice(Context appContext);

    void logSelectServerEvent(Context appContext, String serverId);

    void logServerDeviceEvent(Context appContext, String serverId);

    void logCreateRoleEvent(Context appContext, String roleId, String roleName);

    void logRoleLoginEvent(Context appContext, String roleId, String roleName);

    void logFinishGuideEvent(Context appContext, String guideCode);

    void logAgreeUserProtocol(Context appContext);

    void logRoleLevelEvent(Context appContext, String roleLevel);

    void logInstallEvent(Context appContext);

    void logOpenGameEvent(Context appContext);
}
