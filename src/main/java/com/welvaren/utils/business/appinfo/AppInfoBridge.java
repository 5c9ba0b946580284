/*
 * Holds one lazily created bridge that loads a class by name through reflection and forwards calls
 * to the object its public getInstance method returns. loadAppInfo must run first. Until then
 * appInfoClass is null, so getRequestInfo returns an empty RequestInfo and getClientKey returns
 * "". Reflection failures are logged or swallowed.
 */
package com.welvaren.utils.business.appinfo;

import com.welvaren.utils.Ut;
import com.welvaren.utils.business.request.RequestInfo;

import java.lang.reflect.Method;

/**
 * SDK 包之间的垫片公共类，用于传递appinfo信息
 *
 */
public class AppInfoBridge {

	private static AppInfoBridge instance;
	private Class<?> appInfoClass;
	private Object appInfo;

	private AppInfoBridge() {
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static AppInfoBridge getInstance() {
		if (instance == null) {
			synchronized (AppInfoBridge.class) {
				if (instance == null) {
					instance = new AppInfoBridge();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Builds an object with the no-argument constructor, then invokes getInstance on it; the
	 * result is stored in appInfo for later calls.
	 */
	public void loadAppInfo() {
		try {
			appInfoClass = Class.forName("com.welvaren.base.plugin.base.init.data.AppInfo");
			Object obj = appInfoClass.newInstance();
	    	Method method = appInfoClass.getMethod("getInstance");
	    	appInfo = method.invoke(obj);
		} catch (Exception e) {
			Ut.logCommonException(e);
		}
	}
	
	/**
	 * 获取默认的common请求信息
	 */
	public RequestInfo getDefaultRequestInfo() {
		return getRequestInfo("");
	}
	
	/**
	 * 获取带有uid约束的Common请求信息
	 */
	public RequestInfo getRequestInfo(String uid) {
		RequestInfo ret = new RequestInfo();
		try {
	    	Method method = appInfoClass.getMethod("getCommonHttpRequestInfo", String.class);
	    	// If the invoked method returns null, this method returns null rather than the empty
	    	// default.
	    	ret = (RequestInfo) method.invoke(appInfo, uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 获取clientKey
	 */
	public String getClientKey() {
		try {
			Method method = appInfoClass.getMethod("getClientKey");
			return (String) method.invoke(appInfo);
		} catch (Exception e) {
		}
		return "";
	}
}
