/*
 * Callbacks for the cancel-account notice page's two buttons, Continue and Close.
 */
package com.welvaren.base.plugin.base.login.view.cancel.interfaces;

public interface ICancelUserListener {
	void onClose();

	void onContinue();
}
