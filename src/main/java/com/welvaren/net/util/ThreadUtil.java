/*
 * Moves work onto the Android main thread or onto one shared background thread. Background tasks
 * go to a single-thread executor, so they run one at a time in submission order; once
 * shutdownExecutor has been called the executor is not recreated.
 */
package com.welvaren.net.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void runOnUiThread(final Context context, final Runnable runnable) {
        if(context == null || runnable == null){
            return;
        }
        if (isMainThread()) {
            // Already on the main thread, the runnable runs synchronously before this method
            // returns.
            runnable.run();
        } else {
            // Off the main thread an Activity runs it on its UI thread; any other context posts it
            // to the main looper.
            if(context instanceof Activity) {
                ((Activity) context).runOnUiThread(runnable);
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static void execute(Runnable runnable) {
        // After shutdown, or for a null runnable, the task is dropped without error.
        if (runnable != null && executor != null && !executor.isShutdown()) {
            executor.execute(runnable);
        }
    }

    public static void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            Log.i("43_Common", "showDown executor");
            executor.shutdown();
        }
    }

}
