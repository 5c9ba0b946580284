/*
 * Sends one purchase record to the FN custom log under category "pay" and name "purchase". The
 * JSON detail joins the order id and amount with the role name, role level and flag mask held in
 * EventFlags at the moment of the call. Those static values must be set before a purchase, or the
 * record carries their defaults.
 */
package com.welvaren.base.plugin.base.event.dispatcher;

import android.content.Context;

import com.welvaren.base.plugin.base.event.flag.EventFlags;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.FNSDKUtils;

import org.json.JSONObject;

/**
 * Sends purchases to the FN custom log, with the role the funnel last saw.
 */
public class EventLogDispatcher {
    private static final String TAG = "EventLogDispatcher";
    private static EventLogDispatcher instance;

    /**
     * Builds the instance lazily under the class lock; the inner null check stops a thread that
     * waited on the lock from building a second one.
     */
    public static EventLogDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventLogDispatcher.class) {
                if (instance == null) {
                    instance = new EventLogDispatcher();
                }
            }
        }
        return instance;
    }

    private EventLogDispatcher() {
    }

    /**
     * For order "A1", amount "6", with open game and create role reached, the detail is an object
     * with order_id "A1", amount "6", the current role name and level, and flags 5.
     */
    public void logPurchaseEvent(Context context, String orderId, String payCount) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("order_id", orderId == null ? "" : orderId);
            detail.put("amount", payCount == null ? "" : payCount);
            detail.put("role_name", EventFlags.sRoleName);
            detail.put("role_level", EventFlags.sRoleLevel);
            // flags is the raw bit mask from EventFlags (1 open game, 2 select server, 4 create
            // role, 8 role level), not a list of names.
            detail.put("flags", EventFlags.sFlags);
            FNSDKUtils.logFNCustomLogEvent(context, "pay", "purchase", detail.toString());
        } catch (Exception e) {
            Ut.logBaseException(TAG, e);
        }
    }
}
