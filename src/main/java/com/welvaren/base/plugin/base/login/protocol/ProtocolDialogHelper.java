/*
 * Asks once for agreement to the user protocol. A stored agreed flag in preferences skips the view
 * and reports agree at once. A fresh agree is saved so that later calls skip the view, while
 * disagree saves nothing, so the user is asked again next time.
 */
package com.welvaren.base.plugin.base.login.protocol;

import android.app.Activity;
import android.content.Context;

import com.welvaren.base.plugin.base.login.listener.ProtocolListener;
import com.welvaren.base.plugin.base.login.view.protocol.ProtocolView;
import com.welvaren.utils.Ut;

/**
 * 用户协议弹窗：同意后记住，之后不再询问
 */
public class ProtocolDialogHelper {

	private static final String SP_NAME = "welvaren_protocol";
	private static final String KEY_AGREED = "agreed";

	public static void showProtocolDialog(final Context context, final ProtocolListener listener) {
		// A context that is not an Activity also reports agree without asking, since ProtocolView
		// is shown on an Activity.
		if (Ut.getBooleanParam(context, SP_NAME, KEY_AGREED, false) || !(context instanceof Activity)) {
			if (listener != null) {
				listener.onAgree();
			}
			return;
		}
		ProtocolView view = new ProtocolView(context);
		view.show((Activity) context);
		view.setListener(new ProtocolListener() {
			@Override
			public void onAgree() {
				// The flag is saved before forwarding, so a login started from inside the listener
				// already sees the agreement stored.
				setAgreed(context, true);
				if (listener != null) {
					listener.onAgree();
				}
			}

			@Override
			public void onDisAgree() {
				if (listener != null) {
					listener.onDisAgree();
				}
			}
		});
	}

	/**
	 * Passing false makes the next showProtocolDialog show the view again.
	 */
	public static void setAgreed(Context context, boolean agreed) {
		Ut.setBooleanParam(context, SP_NAME, KEY_AGREED, agreed);
	}
}
