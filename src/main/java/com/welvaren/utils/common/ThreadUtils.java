/*
 * Runs a task on the Android main thread: directly when already on it, otherwise posted through an
 * Activity. With any other Context off the main thread, or a null argument, the task is dropped
 * without error.
 */
package com.welvaren.utils.common;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

/**
 * 多线程处理工具类
 *
 */
public class ThreadUtils {

	/**
     * 在UI主线程内执行；非主线程时仅当context为Activity才切换到UI线程执行
     */
    public static void runOnUiThread(Context context,Runnable action) {
    	if(context == null || action == null) {
    		return;
    	}
    	if(isMainThread()) {
    		action.run();
    	} else {
    		if (context instanceof Activity) {
				((Activity) context).runOnUiThread(action);
			}
    	}
    }
    
	/**
	 * 判断是否是主线程
	 * @return true:主线程；false:子线程
	 */
	public static boolean isMainThread() {
		// Compares the current thread with the main Looper's thread.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
}
