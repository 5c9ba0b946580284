/*
 * Starts the base plugin in two stages and then acts as the shared entry for events, pay, user
 * info, the assistant plugin and customer service. init runs the local setup synchronously and
 * sends one POST init request; only when its answer parses does onInitConfig apply the server
 * config and start AIHelp, IronSource, the event adapter and the pay processor, after which the
 * listener hears 0. Each failure of that request ends in initFailed, which logs and answers 1.
 * After login, initAfterLoginFinished pushes the user to the assistant plugin and starts the pay
 * checks.
 */
package com.welvaren.base.plugin.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welvaren.base.plugin.base.event.BaseEventAdapterImpl;
import com.welvaren.base.plugin.base.extension.realname.RealNameManager;
import com.welvaren.base.plugin.base.init.config.ConfigManager;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.net.SiteConfig;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.init.resource.BaseResourceUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.pay.PayProcessor;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.Welvaren;
import com.welvaren.plugin.assistant.Plugin;
import com.welvaren.plugin.assistant.sdk.assistant.model.AssistantAppInfo;
import com.welvaren.third.ThirdSdkConfig;
import com.welvaren.third.aihelp.AIHelpEntry;
import com.welvaren.third.ironsource.IronsourceEntry;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.appinfo.AppInfoBridge;
import com.welvaren.utils.business.report.ReportManager;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

/**
 * The base plugin's hub: runs the SDK init and holds the parts login, pay and events share.
 * Its listeners answer 0 for success and 1 for failure.
 */
public class SdkManager {
    /**
     * Tag for this class's lines in Ut's base log.
     */
    private static final String TAG = "SdkManager";
    /**
     * Created on the first getInstance and kept afterwards.
     */
    private static SdkManager sInstance;

    /**
     * Application context taken in init, so the singleton holds no activity; null until init has
     * run.
     */
    private Context mContext;
    /**
     * Made together with the manager, but initialized only in onInitConfig.
     */
    private final BaseEventAdapterImpl mEventAdapter = new BaseEventAdapterImpl();
    private final PayProcessor mPayProcessor = new PayProcessor();

    /**
     * Synchronized so two threads cannot each create a manager.
     */
    public static synchronized SdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkManager();
        }
        return sInstance;
    }

    /**
     * Local setup in order (logs, local config, app info, sites and BGP, language, reports), then
     * the init request; the server's config then starts the third-party SDKs, events and pay.
     */
    public void init(Activity activity, final SsjjHaiWaiListener listener) {
        // The application context outlives the activity passed in.
        mContext = activity.getApplicationContext();
        Ut.init(mContext);
        WelvarenLocalConfig.load(mContext);
        AppInfo.getInstance().init(mContext);
        BaseLanguageUtils.init(mContext);
        BaseResourceUtils.init(mContext);
        SiteConfig.init(mContext);
        Language.init(mContext);
        ReportManager.getInstance().init(mContext, ApiUrls.sReportUrl);
        AppInfoBridge.getInstance().loadAppInfo();
        // Sent last, because the request takes its common params from AppInfo, which init set up
        // above; init returns before the answer arrives.
        requestInitConfig(listener);
    }

    private void requestInitConfig(final SsjjHaiWaiListener listener) {
        // POST to the init URL carrying the common request params.
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .method(HttpRequest.HttpMethod.POST)
                .url(ApiUrls.sInitUrl)
                .params(AppInfo.getInstance().getCommonHttpRequestInfo("").getParams())
                .build();
        HttpHelper.getInstance(10).execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                // Three outcomes: a parsed success goes to onInitConfig, a refusal is reported and
                // fails, an unreadable body fails.
                ResponseParser.parseJson(response.getBody(), new ResponseParser.ParseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject config) {
                        onInitConfig(config, listener);
                    }

                    @Override
                    public void onFailed(String msg, JSONObject result) {
                        // The result's "code", 1 when missing, goes to the report manager before
                        // the listener hears 1.
                        ReportManager.getInstance().reportError(Ut.getJsonInt(result, "code", 1), msg);
                        initFailed("init refused: " + msg, listener);
                    }

                    @Override
                    public void onException(Exception e) {
                        initFailed("init answer unreadable: " + e.getMessage(), listener);
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                // Transport failure, reported with the HTTP error's code and message.
                initFailed("init request failed: " + error.getCode() + " " + error.getMessage(), listener);
            }
        });
    }

    private void onInitConfig(JSONObject config, SsjjHaiWaiListener listener) {
        // Parsed first: later calls such as openCustomerServices read the customer service type
        // from ConfigManager.
        ConfigManager.getInstance().parse(config);
        // optJSONObject gives null when the config has no "realname" object, and that null is
        // passed on as is.
        RealNameManager.getInstance().loadConfig(config.optJSONObject("realname"));
        ThirdSdkConfig.init(mContext);
        // AIHelp and IronSource take the activity from Welvaren rather than mContext; AIHelp is
        // set up for the current language.
        AIHelpEntry.getInstance().initAIHelpByLanguage(Welvaren.getInstance().getActivity(), Language.getCurrentLanguage());
        IronsourceEntry.getInstance().initAdvertise(Welvaren.getInstance().getActivity());
        mEventAdapter.init(mContext);
        mPayProcessor.init(mContext);
        Ut.logBaseI(TAG, "init finished");
        // The success answer comes only after every part is initialized; with a null listener the
        // same setup still runs.
        if (listener != null) {
            listener.onCallback(0, "init success", new SsjjHaiWaiParams());
        }
    }

    /**
     * The same instance for the whole life of the manager.
     */
    public PayProcessor getPayProcessor() {
        return mPayProcessor;
    }

    public BaseEventAdapterImpl getEventAdapter() {
        return mEventAdapter;
    }

    /**
     * These log methods forward to the event adapter with the caller's context.
     */
    public void logEvent(Context context, String eventName) {
        mEventAdapter.logEvent(context, eventName);
    }

    public void logLoginEvent(Context context) {
        mEventAdapter.logLoginEvent(context);
    }

    public void logRegisterEvent(Context context) {
        mEventAdapter.logRegisterEvent(context);
    }

    public void logRegisterDevice(Context context) {
        mEventAdapter.logRegisterDevice(context);
    }

    public void logBindAccount(Context context) {
        mEventAdapter.logBindAccount(context);
    }

    /**
     * The email-upload event is logged as the bind-email event.
     */
    public void logUploadEmailSuc(Context context) {
        mEventAdapter.logBindEmail(context);
    }

    /** The logged-in user; an empty UserInfo before login, never null. */
    public UserInfo getUserInfo() {
        return BaseLoginAdapterImpl.getInstance().getUserInfo();
    }

    /**
     * Delegates to the login adapter, which holds the session.
     */
    public boolean isLogin() {
        return BaseLoginAdapterImpl.getInstance().isLogin();
    }

    /** What needs a logged-in user starts here. */
    public void initAfterLoginFinished(Context context) {
        updateUserInfoToAssistant();
        // the player's pay switches, and the paid orders an earlier run left unconsumed
        mPayProcessor.getThirdPayServerConfig(context);
        mPayProcessor.checkOrder(context);
    }

    /**
     * Sends the user bundle under two actions, then the app's client id and did in a third
     * message.
     */
    public void updateUserInfoToAssistant() {
        UserInfo user = getUserInfo();
        Bundle info = new Bundle();
        // The user's suid travels under the key "uid".
        info.putString("uid", user.suid);
        info.putString("username", user.username);
        info.putString("access_token", user.access_token);
        notifyAssistant("bindUserSuccess", info);
        notifyAssistant("responseUser", info);
        // read from the app now: before the assistant's init its context is null
        AssistantAppInfo.getInstance(mContext);
        Bundle app = new Bundle();
        app.putString("client_id", AppInfo.getInstance().getClientId());
        app.putString("did", AppInfo.getInstance().getDid());
        notifyAssistant("responseAppInfo", app);
    }

    /**
     * Each assistant message is a two-element array: a head bundle naming the target and the
     * action, then the payload bundle.
     */
    private void notifyAssistant(String action, Bundle info) {
        Bundle head = new Bundle();
        head.putString("to", "assistant");
        head.putString("action", action);
        Plugin.getInstance().onNotifyChanged(new Object[]{head, info});
    }

    public void openRealNameRegisterDialog(Context context) {
        RealNameManager.getInstance().checkRealName(context);
    }

    public void openCustomerServices(Context context, String serverId, String roleId, String extra) {
        // The four-argument form passes extra as the story node and an empty ext.
        openCustomerServices(context, serverId, roleId, extra, "");
    }

    /** AIHelp with the player's role as custom info; the conversation type comes from the server config. */
    public void openCustomerServices(Context context, String serverId, String roleId, String storyNode, String ext) {
        UserInfo user = getUserInfo();
        JSONObject custom = new JSONObject();
        try {
            // The chained puts fill the custom info; if one throws, the later keys are missing and
            // the exception is ignored.
            custom.put("role_id", roleId).put("story_node", storyNode).put("ext", ext);
        } catch (Exception ignored) {
        }
        // AIHelp user info: role level from AppInfo, the server id, two empty fields, the username
        // and the custom JSON.
        AIHelpEntry.getInstance().updateAIHelpSDKInfo(AppInfo.getInstance().getRoleLevel(), serverId, "", "", user.username, custom);
        // The conversation type comes from ConfigManager, so it depends on init having parsed the
        // server config; the user is identified by suid.
        AIHelpEntry.getInstance().showAIHelpCustomer(ConfigManager.getInstance().getCustomerServiceType(), context.getPackageName(), user.suid);
    }

    /**
     * Common end of every init failure: logs the message and answers 1 with empty params.
     */
    private void initFailed(String msg, SsjjHaiWaiListener listener) {
        Ut.logBaseE(TAG, msg);
        if (listener != null) {
            listener.onCallback(1, msg, new SsjjHaiWaiParams());
        }
    }
}
