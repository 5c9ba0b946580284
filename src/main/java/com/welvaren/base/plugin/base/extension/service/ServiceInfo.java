/*
 * Fetches the logged-in player's service info over an authenticated POST. userRequest() adds the
 * common params, the uid and the OAuth header. request() adds any extra params, sends the request
 * and hands the body to ResponseParser.parseJson. Each public method turns the parsed JSON into
 * SsjjHaiWaiParams and answers its listener once, with 0 on success. Any server refusal, exception
 * or network error answers 1 with empty params.
 */
package com.welvaren.base.plugin.base.extension.service;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The logged-in player's service info from the server: the HF games on offer and the recharge
 * switch (czkg) of the pay config. Answers 0 with the info, 1 with the server's or the network's
 * message.
 */
public class ServiceInfo {

    /** hFGameInfo: the server's HF game list as JSON text. */
    public static void getHFGameInfo(final SsjjHaiWaiListener listener) {
        // No extra params: the request carries only the common params and uid.
        request(ApiUrls.sHFGameInfoUrl, null, new ResponseParser.ParseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject info) {
                SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                // The whole parsed object goes out as one JSON string, so the game parses it
                // itself.
                params.add("hFGameInfo", info.toString());
                listener.onCallback(0, "success", params);
            }

            @Override
            public void onFailed(String msg, JSONObject result) {
                listener.onCallback(1, msg, new SsjjHaiWaiParams());
            }

            @Override
            public void onException(Exception e) {
                // An exception answers 1 like a refusal, with the exception's message, so the game
                // cannot tell the two apart by code.
                listener.onCallback(1, e.getMessage(), new SsjjHaiWaiParams());
            }
        });
    }

    /** Each field of the server's czkg config becomes a param; the game's params go along (role_id, server_id). */
    public static void getCzkgInfo(SsjjHaiWaiParams params, final SsjjHaiWaiListener listener) {
        // The game's params are added to the request as plain string params alongside the common
        // ones.
        request(ApiUrls.sCzkgInfoUrl, params, new ResponseParser.ParseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject info) {
                SsjjHaiWaiParams out = new SsjjHaiWaiParams();
                // optString turns each value into text: {"czkg":1,"tip":"x"} gives czkg "1" and
                // tip "x"; a nested object arrives as its JSON text.
                for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                    String key = it.next();
                    out.add(key, info.optString(key));
                }
                listener.onCallback(0, "success", out);
            }

            @Override
            public void onFailed(String msg, JSONObject result) {
                listener.onCallback(1, msg, new SsjjHaiWaiParams());
            }

            @Override
            public void onException(Exception e) {
                listener.onCallback(1, e.getMessage(), new SsjjHaiWaiParams());
            }
        });
    }

    /**
     * Needs a logged-in user for suid and access_token. Unlike the real-name submit, it sends the
     * common params but not the common headers.
     */
    private static HttpRequest.HttpRequestBuilder userRequest(String url) {
        UserInfo user = SdkManager.getInstance().getUserInfo();
        return new HttpRequest.HttpRequestBuilder()
                .method(HttpRequest.HttpMethod.POST)
                .url(url)
                .params(AppInfo.getInstance().getCommonHttpRequestInfo("").getParams())
                .param("uid", user.suid)
                .header("Authorization", "OAuth " + user.access_token);
    }

    private static void request(String url, SsjjHaiWaiParams extra, final ResponseParser.ParseCallback<JSONObject> callback) {
        HttpRequest.HttpRequestBuilder builder = userRequest(url);
        // extra may be null, as in getHFGameInfo; only a non-null one is flattened with toStrMap.
        if (extra != null) {
            builder.params(extra.toStrMap());
        }
        HttpHelper.getInstance().execute(builder.build(), new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                ResponseParser.parseJson(response.getBody(), callback);
            }

            @Override
            public void onFailure(HttpError error) {
                // A network error has no JSON body, so onFailed gets null and the listener answers
                // 1 with the error message.
                callback.onFailed(error.getMessage(), null);
            }
        });
    }
}
