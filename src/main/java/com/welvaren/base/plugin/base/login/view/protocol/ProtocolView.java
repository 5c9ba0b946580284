/*
 * Builds the user-agreement panel and shows it in a dialog. It first tries a custom class from
 * getCustomViewClass and falls back to LoginViewFactory. The dialog is created on the first show,
 * reused afterwards, and each show logs an event. setListener wraps the caller's listener so that
 * agree or disagree first dismisses that dialog. This means show must have run before a button is
 * pressed.
 */
package com.welvaren.base.plugin.base.login.view.protocol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.welvaren.base.plugin.base.login.listener.ProtocolListener;
import com.welvaren.base.plugin.base.login.view.ViewClassNames;
import com.welvaren.base.plugin.base.login.view.base.BaseView;
import com.welvaren.base.plugin.base.login.view.base.LoginViewFactory;
import com.welvaren.base.plugin.base.login.view.protocol.ui.BaseProtocolView;
import com.welvaren.base.plugin.base.utils.dialog.DialogUtil;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.FNSDKUtils;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 用户协议界面View
 */
public class ProtocolView extends BaseView {

    /**
     * Stays null when neither the custom class nor the factory yields a panel; show and
     * setListener both check for that case.
     */
    private BaseProtocolView protocolView;
    private Dialog dialog;

    public ProtocolView(Context context) {
        protocolView = createProtocolView(context);
    }

    @Override
    protected List<String> getCustomViewClassNames() {
        return ViewClassNames.protocolViewClassNames;
    }

    public void show(Activity activity) {
        if (protocolView == null) {
            return;
        }
        // Created once and kept, so later calls show the same dialog instead of wrapping the view
        // in a new one.
        if (dialog == null) {
            dialog = DialogUtil.createDialog(activity, protocolView.getView(), true);
            dialog.setCancelable(true);
        }
        dialog.show();

        FNSDKUtils.logFNCustomLogEvent(activity, "sdk login",
                "hw_sdk_show_protocol_view", "");
    }

    public void setListener(final ProtocolListener listener) {
        if (protocolView != null) {
            protocolView.setProtocolListener(new ProtocolListener() {
                @Override
                public void onAgree() {
                    // Dismisses the dialog before notifying the caller, so the caller's callback
                    // runs with the panel already closed.
                    dialog.dismiss();

                    if (listener != null) {
                        listener.onAgree();
                    }
                }

                @Override
                public void onDisAgree() {
                    dialog.dismiss();

                    if (listener != null) {
                        listener.onDisAgree();
                    }
                }
            });
        } else {
            // With no panel to show, the caller is told the user agreed, so the flow continues
            // without the agreement step.
            if (listener != null) {
                listener.onAgree();
            }
        }
    }

    private BaseProtocolView createProtocolView(Context context) {

        Class<?> clazz = getCustomViewClass();
        if (clazz != null) {
            try {
                // The custom class must have a public constructor taking only a Context. Any
                // failure is logged, and the factory panel is used instead; this includes a
                // missing constructor or a class that is not a BaseProtocolView.
                Constructor<?> con = clazz.getConstructor(Context.class);
                return (BaseProtocolView) con.newInstance(context);
            } catch (Exception e) {
                Ut.logBaseException(e);
            }
        }

        return LoginViewFactory.getInstance().createProtocolView(context);
    }

}
