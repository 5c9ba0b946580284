/*
 * BasePresenter implements this interface. Pages report user actions through onClick and ask for
 * data through getResult, with extra values in params.
 */
package com.welvaren.base.plugin.base.login.ui.listener;

import com.welvaren.net.SsjjHaiWaiParams;

/**
 * 登录界面事件：viewType 为页面，type 为组件（见 ViewEnum）
 */
public interface IViewListener {
	void onClick(int viewType, int type, boolean isRotate, SsjjHaiWaiParams params);

	Object getResult(int viewType, int type, SsjjHaiWaiParams params);
}
