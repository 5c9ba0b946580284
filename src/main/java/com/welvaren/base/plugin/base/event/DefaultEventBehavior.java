/*
 * Implements EventBehavior by fanning each game event out to the AppsFlyer, Facebook, Google and
 * TikTok entries. Most methods go through logToAll with a fixed name from EventConstants and
 * optional params built by params; events for which TikTok has its own call leave TikTok out of
 * logToAll and call that TikTok method instead. Params the game supplies arrive as
 * SsjjHaiWaiParams and are copied into ThirdParams by toResult, while logFbEvent, logAfEvent and
 * logFirebaseEvent each reach one SDK only.
 */
package com.welvaren.base.plugin.base.event;

import android.content.Context;

import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.third.af.AppsFlyerEntry;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.tiktok.TikTokEntry;

import java.util.Map;

/**
 * Sends every event to AppsFlyer, Facebook, TikTok and Firebase; each entry drops it when its SDK is off.
 */
public class DefaultEventBehavior implements EventBehavior {

    @Override
    public void logPurchaseEvent(Context appContext, String orderId, String payCount) {
        // AppsFlyer's currency code is also used for Facebook and Google, while AppsFlyer and
        // TikTok receive the order id instead.
        String currency = AppsFlyerEntry.getInstance().getAppsflyerCurrencyCode();
        AppsFlyerEntry.getInstance().logPurchaseEvent(appContext, payCount, orderId);
        FacebookEntry.getInstance().logPurchaseEvent(appContext, payCount, currency);
        TikTokEntry.getInstance().logPurchaseEvent(appContext, payCount, orderId);
        GoogleEntry.getInstance().logPurchaseEvent(appContext, payCount, currency);
    }

    @Override
    public void logEvent(Context appContext, String eventName, SsjjHaiWaiParams param) {
        // A game-named event goes to all four SDKs, TikTok included.
        logToAll(appContext, eventName, toResult(param), true);
    }

    @Override
    public void logFbEvent(Context appContext, String eventName, SsjjHaiWaiParams param) {
        FacebookEntry.getInstance().logEvent(appContext, eventName, toResult(param));
    }

    @Override
    public void logAfEvent(Context appContext, String eventName, SsjjHaiWaiParams param) {
        AppsFlyerEntry.getInstance().logEvent(appContext, eventName, toResult(param));
    }

    @Override
    public void logFirebaseEvent(Context appContext, String eventName, SsjjHaiWaiParams param) {
        GoogleEntry.getInstance().logEvent(appContext, eventName, toResult(param));
    }

    @Override
    public void logLoginEvent(Context appContext) {
        // TikTok gets its own login call instead of the generic event.
        logToAll(appContext, EventConstants.sLoginEvent, null, false);
        TikTokEntry.getInstance().login();
    }

    @Override
    public void logRegisterEvent(Context appContext) {
        // TikTok gets its own register call instead of the generic event.
        logToAll(appContext, EventConstants.sRegisterEvent, null, false);
        TikTokEntry.getInstance().logRegister();
    }

    @Override
    public void logBindAccount(Context appContext) {
        // Plain events with no TikTok counterpart go to all four SDKs.
        logToAll(appContext, EventConstants.sBindAccountEvent, null, true);
    }

    @Override
    public void logBindEmail(Context appContext) {
        logToAll(appContext, EventConstants.sBindEmailEvent, null, true);
    }

    @Override
    public void logRegisterDevice(Context appContext) {
        logToAll(appContext, EventConstants.sRegisterDeviceEvent, null, true);
    }

    @Override
    public void logSelectServerEvent(Context appContext, String serverId) {
        // The server id travels as the one param "server_id".
        logToAll(appContext, EventConstants.sSelectServerEvent, params("server_id", serverId), true);
    }

    @Override
    public void logServerDeviceEvent(Context appContext, String serverId) {
        logToAll(appContext, EventConstants.sServerDeviceEvent, params("server_id", serverId), true);
    }

    @Override
    public void logCreateRoleEvent(Context appContext, String roleId, String roleName) {
        // Role id and name go into one params object.
        ThirdParams data = params("role_id", roleId);
        data.put("role_name", roleName);
        logToAll(appContext, EventConstants.sCreateRoleEvent, data, false);
        // TikTok gets its own create-role call instead of the generic event.
        TikTokEntry.getInstance().logCreateRole(roleId, roleName);
    }

    @Override
    public void logRoleLoginEvent(Context appContext, String roleId, String roleName) {
        ThirdParams data = params("role_id", roleId);
        data.put("role_name", roleName);
        logToAll(appContext, EventConstants.sRoleLoginEvent, data, true);
    }

    @Override
    public void logFinishGuideEvent(Context appContext, String guideCode) {
        logToAll(appContext, EventConstants.sFinishGuideEvent, params("content_id", guideCode), true);
    }

    @Override
    public void logAgreeUserProtocol(Context appContext) {
        logToAll(appContext, EventConstants.sAgreeProtocolEvent, null, true);
    }

    @Override
    public void logRoleLevelEvent(Context appContext, String roleLevel) {
        // The level is part of the name as well as the params: level "30" logs sRoleLevelEvent +
        // "_30" with role_level=30, so each level is a separate event.
        logToAll(appContext, EventConstants.sRoleLevelEvent + "_" + roleLevel, params("role_level", roleLevel), true);
    }

    @Override
    public void logInstallEvent(Context appContext) {
        logToAll(appContext, EventConstants.sInstallEvent, null, false);
        // TikTok gets its own install call instead of the generic event.
        TikTokEntry.getInstance().install();
    }

    @Override
    public void logOpenGameEvent(Context appContext) {
        logToAll(appContext, EventConstants.sOpenGameEvent, null, false);
        // TikTok gets its own launch call instead of the generic event.
        TikTokEntry.getInstance().launch();
    }

    // TikTok has its own standard events for some names; those callers pass withTikTok=false.
    private void logToAll(Context appContext, String eventName, ThirdParams data, boolean withTikTok) {
        // AppsFlyer, Facebook and Google always receive the event, in that order, with the same
        // params object.
        AppsFlyerEntry.getInstance().logEvent(appContext, eventName, data);
        FacebookEntry.getInstance().logEvent(appContext, eventName, data);
        GoogleEntry.getInstance().logEvent(appContext, eventName, data);
        if (withTikTok) {
            TikTokEntry.getInstance().logEvent(appContext, eventName, data);
        }
    }

    /**
     * One-entry params for events that carry a single value.
     */
    private static ThirdParams params(String key, String value) {
        ThirdParams data = new ThirdParams();
        data.put(key, value);
        return data;
    }

    /**
     * Null params give null data, which the entries receive as is.
     */
    private static ThirdParams toResult(SsjjHaiWaiParams param) {
        if (param == null) {
            return null;
        }
        ThirdParams data = new ThirdParams();
        // String values are copied first, then object values, into one ThirdParams.
        for (Map.Entry<String, String> entry : param.toStrMap().entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : param.toObjMap().entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        return data;
    }
}
