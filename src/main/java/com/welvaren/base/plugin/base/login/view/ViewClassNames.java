/*
 * Ordered lists of class names that BaseView.getCustomViewClass tries one by one, taking the first
 * class that loads. Each list is a public mutable ArrayList, so names can be added, or put in
 * front, at run time. The two cancel-user lists start empty, so their lookup gives null until
 * something is added.
 */
package com.welvaren.base.plugin.base.login.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 各登录界面的实现类名，按顺序尝试加载
 */
public class ViewClassNames {
	public static List<String> loginViewClassNames = new ArrayList<String>(Arrays.asList(
			"com.welvaren.base.plugin.base.login.view.login.ui.DefaultLoginView"));
	public static List<String> welBackViewClassNames = new ArrayList<String>(Arrays.asList(
			"com.welvaren.base.plugin.base.login.view.welback.ui.DefaultWelBackView"));
	public static List<String> forgetPwdViewClassNames = new ArrayList<String>(Arrays.asList(
			"com.welvaren.base.plugin.base.login.view.forgetpwd.ui.DefaultForgetPwdView"));
	public static List<String> protocolViewClassNames = new ArrayList<String>(Arrays.asList(
			"com.welvaren.base.plugin.base.login.view.protocol.ui.DefaultProtocolView"));
	public static List<String> logoutViewClassNames = new ArrayList<String>(Arrays.asList(
			"com.welvaren.base.plugin.base.login.view.logout.ui.DefaultLogoutView"));
	public static List<String> cancelUserViewClassNames = new ArrayList<String>();
	public static List<String> cancelUserVerifyViewClassNames = new ArrayList<String>();
}
