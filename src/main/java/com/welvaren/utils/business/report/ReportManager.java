/*
 * Singleton that posts error reports to the URL given to init, through the shared HttpHelper.
 * reportError returns without sending while reporter is null, which is the case before init and
 * after release. Each report starts from AppInfoBridge's default request info, which needs
 * loadAppInfo to have run. It adds uid, time, code, rid and a hand-built JSON string, then posts
 * and only logs the outcome. The rid is looked up once and cached.
 */
package com.welvaren.utils.business.report;

import android.content.Context;

import com.welvaren.utils.Ut;
import com.welvaren.utils.business.FNSDKUtils;
import com.welvaren.utils.business.appinfo.AppInfoBridge;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

/**
 * 错误Code日志上报
 *
 */
public class ReportManager {

	private static ReportManager instance;
	private HttpHelper reporter;
	private String reportUrl = ""; //上报URL
	/**
	 * Starts as "0", and an empty value set later is also sent as "0".
	 */
	private String uid = "0";
	private String rid = "";
	
	private ReportManager() {
	}
	
	public static ReportManager getInstance() {
		if(instance == null) {
			synchronized (ReportManager.class) {
				if(instance == null) {
					instance = new ReportManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 初始化，创建上报通道并设置上报URL
	 */
	public void init(Context context,String url) {
		// A repeated init keeps the existing reporter but replaces the URL.
		if(reporter == null) {
			reporter = HttpHelper.getInstance();
		}
		this.reportUrl = url;
	}
	
	/**
	 * 设置日志上报UID
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * 日志上报
	 * @param code 错误代码
	 * @param msg 请求返回数据或已有msg
	 */
	public void reportError(int code,String msg) {
		reportError(code, msg, null);
	}
	
	/**
	 * 日志上报
	 * 传入HttpRequest时附带上报其url和参数，不需要时传null
	 */
	public void reportError(int code,String msg,HttpRequest request) {
		reportError(code, -1, msg, request);
	}
	
	/**
	 * 日志上报
	 * @param code 错误代码
	 * @param httpCode http返回code，-1表示不上报
	 * @param msg 请求返回数据等
	 * @param request 可为null，不为null时附带上报其url和参数
	 */
	public void reportError(int code,int httpCode,String msg,HttpRequest request) {
		if(reporter == null) {
			return;
		}
		// The rid is fetched only while empty, so an empty lookup result is retried on the next
		// report.
		if(Ut.isStringEmpty(rid)) {
			rid = FNSDKUtils.getFNInfoValue("rid");
		}
		RequestInfo info = AppInfoBridge.getInstance().getDefaultRequestInfo();
		info.addParam("uid",Ut.isStringEmpty(uid) ? "0" : uid);
		info.addParam("log_time",""+System.currentTimeMillis());
		info.addParam("code", ""+code);
		info.addParam("rid", rid);
		// JSONObject.quote escapes msg and adds its quotes. For example, rid "r1" and msg hi give
		// {"rid":"r1","msg":"hi"} when httpCode is -1, and {"rid":"r1","httpCode":500,"msg":"hi"}
		// when httpCode is 500.
		String code_msg = httpCode == -1 ? "{\"rid\":\"" + rid + "\"" + ",\"msg\":" + JSONObject.quote(msg) : "{\"rid\":\"" + rid + "\"" + ",\"httpCode\":" + httpCode + ",\"msg\":" + JSONObject.quote(msg);
		// The brace is closed here, not above, so that the optional url and param fields stay
		// inside the object.
		if(request == null) {
			code_msg += "}";
		} else {
			// The params map is sent as one quoted string, not as a nested object, and a null url
			// becomes "null".
			code_msg += ",\"url\":" + JSONObject.quote(String.valueOf(request.getUrl())) + ",\"param\":" + JSONObject.quote(request.getParams().toString()) + "}";
		}
		info.addParam("code_msg",code_msg);
		HttpRequest report = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST).url(reportUrl)
				.headers(info.getHeaders()).params(info.getParams()).build();
		// The callback only logs the result; a failed report is not retried.
		reporter.execute(report, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				Ut.logBaseI("ReportManager", "report code " + code + " error success");
			}

			@Override
			public void onFailure(HttpError error) {
				Ut.logBaseE("ReportManager", "report code " + code + " error failed");
			}
		});
	}
	
	/**
	 * 释放上报通道
	 */
	public void release() {
		// After this call, reports are dropped until init runs again.
		if(reporter != null) {
			reporter = null;
		}
	}
}
