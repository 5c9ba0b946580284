/*
 * One callback, which implementers use to react when the bind screen is dismissed.
 */
package com.welvaren.base.plugin.base.login.ui.listener;

/**
 * 欢迎回来（绑定）界面关闭时回调
 */
public interface BindAccountListener {
	void onCancel();
}
