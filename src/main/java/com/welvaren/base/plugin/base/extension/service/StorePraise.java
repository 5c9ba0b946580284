/*
 * Runs the Play in-app review flow in two steps: request a ReviewInfo, then launch the flow with
 * it. storePraiseGuide first shows a two-button dialog. Its rate button runs storePraise, which
 * answers the listener itself, and its later button answers 1 "cancel". A failed request answers
 * 1, and any completion of the launched flow answers 0.
 */
package com.welvaren.base.plugin.base.extension.service;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.dialog.CustomDialogUtil;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

/**
 * Store rating: the store's in-app review flow, and a guide that asks the player first. The
 * store does not tell whether a review was written, so a finished flow answers 0.
 */
public class StorePraise {
    private static final String TAG = "StorePraise";

    /**
     * params is not read; the dialog texts are fixed keys looked up through BaseLanguageUtils.
     */
    public static void storePraiseGuide(final Activity activity, SsjjHaiWaiParams params, final SsjjHaiWaiListener listener) {
        CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, activity, BaseLanguageUtils.getValue("評價"),
                BaseLanguageUtils.getValue("喜歡這個遊戲嗎？給我們評個分吧！"), BaseLanguageUtils.getValue("去評價"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guide sends no answer of its own here; the listener hears the result
                        // from storePraise.
                        storePraise(activity, listener);
                    }
                }, BaseLanguageUtils.getValue("以後再說"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCallback(1, "cancel", new SsjjHaiWaiParams());
                    }
                }).show();
    }

    /**
     * Calls the listener exactly once: 1 if the review info cannot be obtained, otherwise 0 when
     * the launch task completes.
     */
    public static void storePraise(final Activity activity, final SsjjHaiWaiListener listener) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // The exception is logged for diagnosis, but the listener gets only the fixed
                // message and empty params.
                if (!task.isSuccessful()) {
                    Ut.logBaseE(TAG, "review flow unavailable: " + task.getException());
                    listener.onCallback(1, "review flow unavailable", new SsjjHaiWaiParams());
                    return;
                }
                // Launches with the ReviewInfo from the first step; the launch needs the Activity,
                // not just a Context.
                manager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> flow) {
                        listener.onCallback(0, "success", new SsjjHaiWaiParams());
                    }
                });
            }
        });
    }
}
