/*
 * Builds the default dialog that CaptchaManager uses when no custom dialog is set: no title, a
 * transparent full-screen window and a dimmed background.
 */
package com.lanvelor.common.fromfn.web.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Borderless dialog with a transparent window: the content draws its own frame over a 0.7 dim.
 */
public class FNDialog {

    public static Dialog getDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before any content is set, so it is called here before
        // callers use setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.7f);
        }
        return dialog;
    }
}
