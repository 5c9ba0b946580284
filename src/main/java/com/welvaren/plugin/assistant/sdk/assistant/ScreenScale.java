package com.welvaren.plugin.assistant.sdk.assistant;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density, read once a context is known; config sizes are scaled by them.
 */
public class ScreenScale {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }
}
