/*
 * Collects request headers and parameters in insertion-ordered maps and can append the parameters
 * to a URL as a query string. Entries with an empty name are ignored, and null values are stored
 * as "". The getters return the live maps, so callers change this object directly.
 */
package com.welvaren.utils.business.request;

import com.welvaren.utils.Ut;

import java.util.LinkedHashMap;
import java.util.Map;

//请求头与请求参数
public class RequestInfo {
	private final Map<String,String> headers = new LinkedHashMap<String,String>();
	private final Map<String,String> params = new LinkedHashMap<String,String>();
	
	public Map<String, String> getHeaders() {
		return headers;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public void addHeader(String name,String value) {
		if(!Ut.isStringEmpty(name)) {
			headers.put(name, value == null ? "" : value);
		}
	}
	public void addParam(String name,String value) {
		if(!Ut.isStringEmpty(name)) {
			params.put(name, value == null ? "" : value);
		}
	}
	/**
	 * A name already present is overwritten, keeping its original position.
	 */
	public void addParams(Map<String,String> params) {
		if(params != null && params.size() > 0) {
			for(String name : params.keySet()) {
				if(!Ut.isStringEmpty(name)) {
					String value = params.get(name) == null ? "" : params.get(name);
					this.params.put(name, value);
				}
			}
		}
	}
	/**
	 * For example, "a/b" gets "?" plus the encoded params, "a/b?x=1" gets "&" plus them, and an
	 * empty url returns "".
	 */
	public String buildUrl(String url) {
		if(!Ut.isStringEmpty(url)) {
			if(url.contains("?")) {
				return url + "&" + Ut.encodeUrl(params);
			} else {
				return url + "?" + Ut.encodeUrl(params);
			}
		}
		return "";
	}
}
