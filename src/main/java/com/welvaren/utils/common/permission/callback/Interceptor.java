package com.welvaren.utils.common.permission.callback;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

/**
 * Shows the caller's own "go to settings" guide instead of the default dialog.
 */
public interface Interceptor {
    void showSettingsGuide(Activity activity, DialogInterface.OnClickListener positive,
                           DialogInterface.OnClickListener negative, List<String> deniedPermissions);
}
