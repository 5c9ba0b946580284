/*
 * Static helpers that read the device model and OS version from Build and estimate the screen
 * diagonal in inches to classify the device as a tablet.
 */
package com.welvaren.utils.common.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
	
	/**
	 * A null Build.MODEL is mapped to "" so the caller gets a string in every case.
	 */
	public static String getModel() {
		if (Build.MODEL == null)
			return "";
		return Build.MODEL;
	}

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    // Treats screens with a diagonal of at least 7 inches as tablets
    public static boolean isTablet(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.densityDpi;
        // Pixels divided by dpi give inches: 1080x1920 at 480 dpi is 2.25 by 4 inches, a diagonal
        // of about 4.59, so not a tablet. If no WindowManager is found the metrics stay zero, 0/0
        // gives NaN and the comparison yields false.
        double widthSquared = Math.pow(width / density, 2);
        double heightSquared = Math.pow(height / density, 2);
        double diagonal = Math.sqrt(widthSquared + heightSquared);
        return diagonal >= 7;
    }
}
