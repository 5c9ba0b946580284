/*
 * Fixed ids for the login screens. Page methods return 1 to 3 and component methods return 101 to
 * 121, so the two ranges do not overlap. IViewListener receives one of each, the page as viewType
 * and the control as type, and the pair identifies which control on which page was used.
 */
package com.welvaren.base.plugin.base.login.ui.enums;

/**
 * 登录界面的页面与组件编号
 */
public class ViewEnum {
	// pages
	public static int getViewLogin() { return 1; }
	public static int getViewWelBack() { return 2; }
	public static int getViewForgetPwd() { return 3; }

	// components
	public static int getComponentTvTitleLogin() { return 101; }
	public static int getComponentTvTitleReg() { return 102; }
	public static int getComponentBtnConfirm() { return 103; }
	public static int getComponentIvBack() { return 104; }
	public static int getComponentIvClose() { return 105; }
	public static int getComponentIvDelete() { return 106; }
	public static int getComponentBtnGoogle() { return 107; }
	public static int getComponentBtnFacebook() { return 108; }
	public static int getComponentBtnApple() { return 109; }
	public static int getComponentBtnVk() { return 110; }
	public static int getComponentBtnTwitter() { return 111; }
	public static int getComponentBtnHuawei() { return 112; }
	public static int getComponentBtnTemp() { return 113; }
	public static int getComponentTvUserArgeement() { return 114; }
	public static int getComponentTvUserPrivacy() { return 115; }
	public static int getComponentTvForgetPwd() { return 116; }
	public static int getComponentBtnExamineRegister() { return 117; }
	public static int getComponentBtnEmail() { return 118; }
	public static int getComponentBtnSwitch() { return 119; }
	/**
	 * The forget-password page reports send with loginType 7 on its first step and 8 for opening
	 * the mailbox; resend also comes with loginType 8.
	 */
	public static int getComponentBtnSend() { return 120; }
	public static int getComponentBtnSendRepeat() { return 121; }
}
