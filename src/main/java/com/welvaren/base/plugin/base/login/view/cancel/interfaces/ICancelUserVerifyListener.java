/*
 * Callbacks for the cancel-account check page: close it, or confirm with the entered values.
 */
package com.welvaren.base.plugin.base.login.view.cancel.interfaces;

import com.welvaren.net.SsjjHaiWaiParams;

public interface ICancelUserVerifyListener {
	void onClose();

	/** params: "password", "verifyCode". */
	void onCancelUser(SsjjHaiWaiParams params);
}
