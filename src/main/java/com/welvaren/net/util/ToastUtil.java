/*
 * Shows a short toast on the UI thread from any thread; a null context shows nothing, and a null
 * message prints as the text "null" through the string concatenation.
 */
package com.welvaren.net.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(final Context context, final String message) {
        ThreadUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
