/*
 * Keeps one shared assistant state: the server config, the logged-in user and a show request that
 * waits for the config. When the config is missing, show stores the activity and calls loadData.
 * The request's callback passes the body to onConfig, which parses it and then replays the stored
 * show. onPause records whether the ball was visible and hides it, and onResume shows it again
 * through Plugin.context. reset drops the config so the next show fetches it again, exitApp also
 * forgets the user, and logout forgets the user and closes any open page.
 */
package com.welvaren.plugin.assistant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welvaren.plugin.assistant.sdk.assistant.DomainConfig;
import com.welvaren.plugin.assistant.sdk.assistant.ScreenScale;
import com.welvaren.plugin.assistant.sdk.assistant.model.AssistantAppInfo;
import com.welvaren.plugin.assistant.sdk.assistant.model.AssistantConfig;
import com.welvaren.plugin.assistant.sdk.assistant.ui.UiManager;
import com.welvaren.plugin.assistant.sdk.assistant.window.FloatWindowManager;
import com.welvaren.plugin.assistant.sdk.util.Logger;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

/**
 * The floating assistant: loads its config from the server, shows the ball, follows the game's
 * lifecycle and keeps the user and app info its pages get.
 */
public class AssistantManager {

    /** The logged-in user, as the SDK hands it over. */
    public static class Params {
        public String uid = "";
        public String userName = "";
        public String accessToken = "";
        public String expiresIn = "";
    }

    private static AssistantManager instance;

    private Params params = new Params();
    private AssistantConfig config;
    /**
     * True from sending the config request until its callback runs, so repeated loadData calls in
     * that time send no second request.
     */
    private boolean loading = false;
    // show() asked for before the config arrived
    private Activity pendingShow;
    /**
     * Set by onPause and read once by onResume, which then clears it.
     */
    private boolean showingBeforePause = false;

    public static AssistantManager getInstance() {
        if (instance == null) {
            instance = new AssistantManager();
        }
        return instance;
    }

    public Params getParams() {
        return params;
    }

    public AssistantConfig getConfig() {
        return config;
    }

    /**
     * Asks the server for the config. Returns 1 when it is already loaded, 0 when it is (being)
     * requested.
     */
    public int loadData(Context context) {
        // Once a config exists no request is sent; reset and exitApp clear it so a later call
        // fetches it again.
        if (config != null) {
            return 1;
        }
        if (loading) {
            return 0;
        }
        loading = true;
        // Screen metrics are read here, so they are known before the config is built.
        ScreenScale.init(context);
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder()
                .url(DomainConfig.getApiUrl("/assistant/config"))
                .method(HttpRequest.HttpMethod.GET)
                .param("lang", LanguageConfig.getLanguage());
        // Every key of the app info bundle goes into the query next to lang.
        Bundle info = AssistantAppInfo.getInstance(context).toBundle();
        for (String key : info.keySet()) {
            builder.param(key, info.getString(key));
        }
        HttpHelper.getInstance().execute(builder.build(), new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                loading = false;
                onConfig(response.getBody());
            }

            @Override
            public void onFailure(HttpError error) {
                loading = false;
                // A failed request also drops the waiting activity, so the next show starts a new
                // request instead of replaying an old one.
                pendingShow = null;
                Logger.error("assistant config failed: " + error.getMessage());
            }
        });
        return 0;
    }

    private void onConfig(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing code reads as -1, so only an explicit 0 counts as success; for example
            // {"code":3} is logged and the waiting show is dropped.
            if (json.optInt("code", -1) != 0) {
                Logger.error("assistant config refused: " + body);
                pendingShow = null;
                return;
            }
            // Read from the "result" object; when that is missing or unreadable, the exception is
            // logged and config is left unchanged.
            config = AssistantConfig.parse(json.getJSONObject("result").toString());
        } catch (Exception e) {
            Logger.error("assistant config unreadable: " + e);
        }
        // Cleared before the replay, so the activity is shown at most once; when parsing failed it
        // is just dropped.
        Activity activity = pendingShow;
        pendingShow = null;
        if (config != null && activity != null) {
            show(activity);
        }
    }

    public void show(Context context) {
        // Once the user has hidden the assistant from its menu, every show is refused, including
        // the replay after the config loads.
        if (Plugin.USER_HIDE) {
            Logger.info("hidden by the user");
            return;
        }
        if (config == null) {
            // The context is cast to Activity; if several shows arrive before the config, only the
            // last one is kept.
            pendingShow = (Activity) context;
            loadData(context);
            return;
        }
        // Only isShow 1 shows the ball; any other value leaves it hidden.
        if (config.isShow != 1) {
            Logger.info("config says not to show");
            return;
        }
        FloatWindowManager.getInstance().show((Activity) context, config);
    }

    public void hide() {
        pendingShow = null;
        FloatWindowManager.getInstance().hide();
    }

    public void onStart() {
        Logger.info("AssistantManager", "onStart");
    }

    public void onRestart() {
        Logger.info("AssistantManager", "onRestart");
    }

    public void onResume() {
        // Shows again through Plugin.context rather than a stored activity; without a context the
        // flag is still cleared.
        if (showingBeforePause && Plugin.context != null) {
            show(Plugin.context);
        }
        showingBeforePause = false;
    }

    public void onPause() {
        // Recorded before the hide, so onResume knows whether to show the ball again.
        showingBeforePause = FloatWindowManager.getInstance().isShowing();
        FloatWindowManager.getInstance().hide();
    }

    public void onDestroy() {
        // Removes views, config and any open page, and forgets the waiting show and the pause
        // flag; params keeps the user.
        reset();
        UiManager.reset();
        pendingShow = null;
        showingBeforePause = false;
    }

    public void exitApp() {
        onDestroy();
        config = null;
        // A fresh Params drops uid, name and token.
        params = new Params();
    }

    /** Forgets the user and closes what shows the user's data. */
    public void logout(Context context) {
        // expiresIn is never written in this class, so it stays empty.
        params = new Params();
        UiManager.reset();
    }

    public void onResponseUser(Bundle info) {
        // Missing keys become "" rather than null.
        params.uid = info.getString("uid", "");
        params.userName = info.getString("username", "");
        params.accessToken = info.getString("access_token", "");
    }

    public void onResponseAppInfo(Bundle info) {
        // Each field keeps its current value when its key is absent, so a partial bundle updates
        // only what it carries; the area key is "areaId", unlike the underscored keys.
        AssistantAppInfo app = AssistantAppInfo.getInstance(Plugin.appContext);
        app.clientId = info.getString("client_id", app.clientId);
        app.did = info.getString("did", app.did);
        app.serverId = info.getString("server_id", app.serverId);
        app.roleId = info.getString("role_id", app.roleId);
        app.areaId = info.getString("areaId", app.areaId);
    }

    /** Removes the views and forgets the config, so that the next show fetches and builds them again. */
    public void reset() {
        config = null;
        FloatWindowManager.getInstance().reset();
    }

    /** What a page gets in its query: device and app info, and the user. */
    public Bundle getPageParams(Context context) {
        // toBundle has none of the keys uid, access_token or lang, so these additions replace
        // nothing; userName is not sent.
        Bundle bundle = AssistantAppInfo.getInstance(context).toBundle();
        bundle.putString("uid", params.uid);
        bundle.putString("access_token", params.accessToken);
        bundle.putString("lang", LanguageConfig.getLanguage());
        return bundle;
    }
}
