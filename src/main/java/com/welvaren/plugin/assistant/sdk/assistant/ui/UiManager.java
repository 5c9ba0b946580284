/*
 * Starts SdkActivity for a menu page, setting its URL and button flags in the intent. onPageOpened
 * records the page weakly. reset, called on logout and destroy, finishes that page and forgets it.
 */
package com.welvaren.plugin.assistant.sdk.assistant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvaren.plugin.assistant.AssistantManager;
import com.welvaren.plugin.assistant.sdk.assistant.model.WebPageConfig;
import com.welvaren.sdk.SdkActivity;

import java.lang.ref.WeakReference;

/**
 * Opens the assistant's pages in SdkActivity's web view.
 */
public class UiManager {

    /**
     * Weak, so a finished page can be collected; reset then gets null and has nothing to finish.
     */
    private static WeakReference<Activity> sPage;

    public static void openPage(Context context, WebPageConfig page) {
        String url = page.url;
        // Only isUsedParams 1 appends the page params; any query the URL already has is kept, and
        // the new keys follow it.
        if (page.isUsedParams == 1) {
            // The page learns device, app, role and user from the query.
            Uri.Builder builder = Uri.parse(url).buildUpon();
            Bundle params = AssistantManager.getInstance().getPageParams(context);
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.getString(key));
            }
            url = builder.build().toString();
        }
        Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtra(SdkActivity.EXTRA_URL, url);
        intent.putExtra(SdkActivity.EXTRA_FULL_SCREEN, page.isFullScreen == 1);
        intent.putExtra(SdkActivity.EXTRA_SHOW_CLOSE, page.isShowBtnClose == 1);
        intent.putExtra(SdkActivity.EXTRA_SHOW_BACK, page.isShowBtnBack == 1);
        // Starting an activity from a context that is not an activity needs a new task, or Android
        // refuses to start it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void onPageOpened(Activity page) {
        sPage = new WeakReference<>(page);
    }

    /** Closes an open page. */
    public static void reset() {
        Activity page = sPage == null ? null : sPage.get();
        if (page != null) {
            page.finish();
        }
        sPage = null;
    }
}
