package com.lanvelor.common.fromfn.web.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.welvaren.utils.common.file.FileUtils;

/**
 * Screen size and density for the web dialogs, and their art from the app's assets.
 */
public class Config {

    public static int screenWidth;
    public static int screenHeight;
    private static float density = 1.0f;

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    /** dp to pixels: at density 2, 15 gives 30. */
    public static int dpiToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /** An image of the assets folder, or null when it is missing. */
    public static Drawable getDrawable(String assetName) {
        byte[] bytes = FileUtils.readAssetBytes(sContext, assetName);
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(sContext.getResources(), bitmap);
    }
}
