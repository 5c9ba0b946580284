package com.lanvelor.fnsdk.core.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ShareUtil {

    /** The platform's icon from the asset fn_share_icon_{platform}.png, or null when it is missing. */
    public static Bitmap getShareIcon(Activity activity, String platform) {
        if (activity == null) {
            return null;
        }
        try (InputStream in = activity.getAssets().open("fn_share_icon_" + platform + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
