/*
 * Lazily created, process-wide holder of one cached thread pool. Threads are made as tasks arrive,
 * reused when idle, and each is named welvaren-pool. execute passes tasks on to the pool and
 * silently drops null ones.
 */
package com.welvaren.base.plugin.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared pool for background work such as image downloads.
 */
public class ThreadPoolUtils {

    private static ThreadPoolUtils sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "welvaren-pool");
            // Daemon threads do not keep the JVM from exiting while pool tasks are still running.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized ThreadPoolUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolUtils();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }
}
