/*
 * Stand-in for Play In-App Review (the store's review flow). requestReviewFlow gives a ReviewInfo
 * for the app; launchReviewFlow shows a plain rating page (stars, Submit / Not now) and its task
 * completes when the page closes, whatever the user did: as with the store's flow, the app does
 * not learn the rating.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.RatingBar;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, final ReviewInfo info) {
        final TaskCompletionSource<Void> done = new TaskCompletionSource<Void>();
        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + info.packageName)
                .setView(stars)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Not now", null)
                .setOnDismissListener(d -> done.setResult(null))
                .show();
        return done.getTask();
    }
}
