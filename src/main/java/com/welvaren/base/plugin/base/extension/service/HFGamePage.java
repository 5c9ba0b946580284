/*
 * Opens an HF game page in an FNDialog holding an FNWebView. The url is built from the common
 * request params plus uid, game_id, mode and chapter. A PageFuncs object is registered on the web
 * view so the page can send events, the role id and its exit info through the same listener.
 * Dismissing the dialog for any reason releases the web view and answers 109, carrying whatever
 * exit info the page gave.
 */
package com.welvaren.base.plugin.base.extension.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lanvelor.common.fromfn.web.base.fnjs.FNJSLib;
import com.lanvelor.common.fromfn.web.base.ui.FNDialog;
import com.lanvelor.common.fromfn.web.base.ui.FNWebView;
import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

import java.util.Map;

/**
 * An HF game: the server's page in a web dialog. The page calls fnjs hfgameEvent(data JSON) ->
 * code 104 {data}, hfgameRole(role id) -> 105 {hfGameRoleId}, hfgameExit(exit info) closes it; closing
 * answers 109 {hFGameExitInfo} (empty unless the page gave it).
 */
public class HFGamePage {

    /**
     * Needs a logged-in user, as uid is read from SdkManager. A missing hFGameId answers 1 at once
     * and opens nothing.
     */
    public static void showHFGame(Activity activity, SsjjHaiWaiParams params, final SsjjHaiWaiListener listener) {
        String gameId = params.get("hFGameId");
        if (Ut.isStringEmpty(gameId)) {
            listener.onCallback(1, "hf game id is empty", new SsjjHaiWaiParams());
            return;
        }
        Map<String, String> query = AppInfo.getInstance().getCommonHttpRequestInfo("").getParams();
        query.put("uid", SdkManager.getInstance().getUserInfo().suid);
        query.put("game_id", gameId);
        // If params.get returns null, String.valueOf sends the four-letter text "null" for mode or
        // chapter.
        query.put("mode", String.valueOf(params.get("hFGameMode")));
        query.put("chapter", String.valueOf(params.get("hFGameChapter")));

        final Dialog dialog = FNDialog.getDialog(activity);
        final FNWebView webView = new FNWebView(activity);
        // Registered before the page loads, so the page can call its functions as soon as it runs.
        final PageFuncs funcs = new PageFuncs(dialog, listener);
        webView.addFuncWrapper(funcs);
        dialog.setContentView(webView);
        // Runs on every dismissal, whether from hfgameExit or any other close, so the listener
        // always hears 109 exactly once per shown dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                webView.release();
                // funcs.exitInfo is still "" unless hfgameExit set it before the dismiss.
                answer(listener, 109, "hFGameExitInfo", funcs.exitInfo);
            }
        });
        dialog.show();
        // The query is url-encoded by Ut.encodeUrl and appended after "?", so sHFGamePageUrl must
        // not already carry a query.
        webView.loadUrl(ApiUrls.sHFGamePageUrl + "?" + Ut.encodeUrl(query));
    }

    /**
     * Every answer carries a single key/value pair and the fixed message "hf game".
     */
    private static void answer(SsjjHaiWaiListener listener, int code, String key, String value) {
        SsjjHaiWaiParams out = new SsjjHaiWaiParams();
        out.add(key, value);
        listener.onCallback(code, "hf game", out);
    }

    /** What the page may call (public: FNJSLib calls it by reflection). */
    public static class PageFuncs extends FNJSLib.CustomFuncWrapper {
        private final Dialog dialog;
        private final SsjjHaiWaiListener listener;
        /**
         * Package-private so the dismiss listener in showHFGame can read it after the page exits.
         */
        String exitInfo = "";

        PageFuncs(Dialog dialog, SsjjHaiWaiListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        /**
         * Forwards the page's data text as is under key "data" with code 104, then acknowledges
         * with 1 "ok".
         */
        public void hfgameEvent(String data, FNJSLib.FuncBack back) {
            answer(listener, 104, "data", data);
            back.onBack(1, "ok", "");
        }

        /**
         * Passes the role id on under key hfGameRoleId with code 105; the dialog stays open.
         */
        public void hfgameRole(String roleId, FNJSLib.FuncBack back) {
            answer(listener, 105, "hfGameRoleId", roleId);
            back.onBack(1, "ok", "");
        }

        /**
         * Acknowledges first, then stores the info before dismissing, so the 109 answer sent from
         * onDismiss already carries it.
         */
        public void hfgameExit(String info, FNJSLib.FuncBack back) {
            back.onBack(1, "ok", "");
            exitInfo = info;
            dialog.dismiss();
        }
    }
}
