package com.welvaren.base.plugin.base.init.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welvaren.utils.Ut;

import java.io.InputStream;

/**
 * The SDK's images, read from the assets folder "welvaren_res".
 */
public class BaseResourceUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** A fresh drawable of the image each call, or null when it is missing. */
    public static Drawable getDrawableWithNoCache(String fileName) {
        if (sContext == null) {
            return null;
        }
        try (InputStream in = sContext.getAssets().open("welvaren_res/" + fileName)) {
            return Drawable.createFromStream(in, fileName);
        } catch (Exception e) {
            Ut.logBaseE("BaseResourceUtils", "no image " + fileName);
            return null;
        }
    }
}
