/*
 * Receives the user's answer to the user-agreement view, either agree or disagree.
 */
package com.welvaren.base.plugin.base.login.listener;

/**
 * 用户协议选择结果
 */
public interface ProtocolListener {
	void onAgree();

	void onDisAgree();
}
