/*
 * Sends single or batch text-translation requests over HTTP POST and reports the result to an
 * optional listener. Each public overload ends in a six-argument translate or translateBatch,
 * which checks the content, has buildRequest add common fields, HTML-escape and sign it, then
 * hands it to sendRequest. sendRequest picks a URL from the configured translate type and parses
 * the reply. Success unescapes the returned data and calls the listener with code 0. Failures go
 * through notifyFailure with code 1, plus an error report tagged 106001 for single or 106003 for
 * batch once an HTTP request exists.
 */
package com.welvaren.base.plugin.base.extension.translate;

import android.content.Context;

import com.welvaren.base.plugin.base.Language;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.report.ReportManager;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 翻译
 */
public class TranslateCenter {
	
	/**
	 * The enum constant is created by the JVM on first access, once and thread-safely, so it holds
	 * the one shared TranslateCenter.
	 */
	private enum SingletonHolder{
		INSTANCE;
		
		private TranslateCenter translator = new TranslateCenter();
		
		public TranslateCenter getInstance(){
			return translator;
		}
	}
	
	/**
	 * Returns the same instance on every call; the class keeps no per-call state, so concurrent
	 * translations share nothing but configuration.
	 */
	public static TranslateCenter getInstance(){
		return SingletonHolder.INSTANCE.getInstance();
	}

	/**
	 * 
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param params
	 * 	必填-- 参数列表
	 * @param translateListener
	 * 	可填-- 监听回调
	 */
	public void translate(final Context context, SsjjHaiWaiParams params, SsjjHaiWaiListener translateListener){
		// Missing keys go on to the six-argument form, where an empty source or target is resolved
		// in buildRequest.
		String fromLang = params.getStringParam("hw_param_translate_source");
		String toLang = params.getStringParam("hw_param_translate_target");
		String content = params.getStringParam("hw_param_translate_content");
		String ext = params.getStringParam("hw_param_translate_ext");
		
		translate(context, fromLang, toLang, content, ext, translateListener);
	}
	
	/**
	 * 
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param content
	 * 	必填——需要翻译的语言内容
	 * @param translateLister
	 * 	可填-- 监听回调
	 */
	public void translate(final Context context, String content, SsjjHaiWaiListener translateLister){
		// Passing empty strings means the source stays empty, the target comes from the device
		// language, and translate_ext is not sent.
		translate(context, "", "", content, "", translateLister);
	}
	
	/**
	 * 
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param fromLang
	 * 	可填——需要翻译的语言
	 * @param toLang
	 * 	可填-- 目标语言（即希望翻译成什么语言）
	 * @param content
	 * 	必填-- 需要翻译的语言内容
	 * @param translateListener
	 * 	可填-- 监听回调
	 */
	public void translate(final Context context, String fromLang, String toLang, String content, SsjjHaiWaiListener translateListener){
		translate(context, fromLang, toLang, content, "", translateListener);
	}
	
	/**
	 * 
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param fromLang
	 * 	可填——需要翻译的语言
	 * @param toLang
	 * 	可填-- 目标语言（即希望翻译成什么语言）
	 * @param content
	 * 	必填-- 需要翻译的语言内容
	 * @param ext
	 * 	可填-- 附加数据
	 * @param translateListener
	 * 	可填-- 监听回调
	 */
	public void translate(final Context context, String fromLang, String toLang, String content, String ext, SsjjHaiWaiListener translateListener){
		// Empty content fails before any request exists, so notifyFailure gets a null request and
		// sends no error report.
		if(Ut.isStringEmpty(content)){
			notifyFailure("translate failed: input content is empty", false, null, translateListener);
			return;
		}
		// Content was checked just above, so a null result here means no target language could be
		// found, and buildRequest has already reported that.
		RequestInfo requestParam = buildRequest(context, fromLang, toLang, content, ext, false);
		
		if(null != requestParam){
			// 发起请求
			sendRequest(requestParam, false, translateListener);
		} else {
			notifyFailure("translate failed: request param is empty", false, null, translateListener);
		}
	}
	
	/**
	 * 批量翻译
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param params
	 * 	必填-- 参数列表
	 * @param translateLister
	 * 	可填-- 监听回调
	 */
	public void translateBatch(final Context context, SsjjHaiWaiParams params, SsjjHaiWaiListener translateLister){
		String fromLang = params.getStringParam("hw_param_translate_source");
		String toLang = params.getStringParam("hw_param_translate_target");
		String content = params.getStringParam("hw_param_translate_content");
		String ext = params.getStringParam("hw_param_translate_ext");
		
		translateBatch(context, fromLang, toLang, content, ext, translateLister);
	}
	
	/**
	 * 批量翻译
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param content
	 * 	必填-- (需要翻译的内容)语言list, JSON数组格式
	 * @param translateLister
	 * 	可填-- 监听回调
	 */
	public void translateBatch(final Context context, String content, SsjjHaiWaiListener translateLister){
		translateBatch(context, "", "", content, "", translateLister);
	}
	
	/**
	 * 批量翻译
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param fromLang
	 * 	可填——需要翻译的语言
	 * @param toLang
	 * 	可填-- 目标语言（即希望翻译成什么语言）
	 * @param content
	 * 	必填-- (需要翻译的内容)语言list, JSON数组格式
	 * @param translateListener
	 * 	可填-- 监听回调
	 */
	public void translateBatch(final Context context, String fromLang, String toLang, String content, SsjjHaiWaiListener translateListener){
		translateBatch(context, fromLang, toLang, content, "", translateListener);
	}
	
	/**
	 * 批量翻译
	 * @param context
	 * 	必填-- 用于获取手机信息
	 * @param fromLang
	 * 	可填——需要翻译的语言
	 * @param toLang
	 * 	可填-- 目标语言（即希望翻译成什么语言）
	 * @param content
	 * 	必填-- (需要翻译的内容)语言list, JSON数组格式
	 * @param ext
	 * 	可填-- 附加数据
	 * @param translateListener
	 * 	可填-- 监听回调
	 */
	public void translateBatch(final Context context, final String fromLang, final String toLang, final String content, final String ext, final SsjjHaiWaiListener translateListener){
		if(Ut.isStringEmpty(content)){
			notifyFailure("translate failed: input content is empty", true, null, translateListener);
			return;
		}
		// 判断json格式是否正确
		if(isJsonArray(content)){
			RequestInfo requestParam = buildRequest(context, fromLang, toLang, content, ext, true);
			 
			if(null != requestParam){
				// 发起请求
				sendRequest(requestParam, true, translateListener);
			} else {
				notifyFailure("translate failed: request param is empty", true, null, translateListener);
				return;
			}
			
		} else {
			Ut.logBaseE("TranslateCenter", "json format error");
			notifyFailure("json format error", true, null, translateListener);
			ReportManager.getInstance().reportError(106003, "json format error: "+content);
		}
	}
	
	/**
	 * Parses only to test the format and discards the result; any Throwable from parsing counts as
	 * not an array.
	 */
	private boolean isJsonArray(String jsonStr){
		try {
			new JSONArray(jsonStr);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * "google" in any case selects the Google URL; any other value selects the MS URL. A batch
	 * call always replaces either choice with the MS batch URL.
	 */
	private void sendRequest(RequestInfo requestParam, final boolean batch, final SsjjHaiWaiListener translateListener){
		// 判断是用ms还是google翻译。默认用ms
		String transUrl = "google".equalsIgnoreCase(WelvarenLocalConfig.sTranslateType)?
				ApiUrls.sGoogleTranslateUrl:ApiUrls.sMsTranslateUrl;
		
		if(batch){
			transUrl = ApiUrls.sMsTranslateBatchUrl;
		}
		
		// Kept final so the callback can pass this exact request to notifyFailure for error
		// reporting.
		final HttpRequest request = new HttpRequest.HttpRequestBuilder()
								.url(transUrl)
								.method(HttpRequest.HttpMethod.POST)
								.params(requestParam.getParams())
								.headers(requestParam.getHeaders())
								.build();
		
		HttpHelper.getInstance().execute(request, new HttpCallback() {
			
			@Override
			public void onSuccess(HttpResponse httpResponse) {
				boolean transFlag = false;
				if(null != httpResponse){
					String json = httpResponse.getBody();
					Ut.logBaseI("TranslateCenter", json);
					if(Ut.isStringEmpty(json)){
						notifyFailure("result is empty", batch, request, translateListener);
						return;
					}
					// Success codes follow sTranslateType, not the URL used. Type "ms" accepts
					// only "1"; any other type accepts "0" or "1", even for a batch that went to
					// the MS batch URL.
					String[] successStr = null;
					if("ms".equalsIgnoreCase(WelvarenLocalConfig.sTranslateType)){
						successStr = new String[]{"1"};
					} else {
						successStr = new String[]{"0", "1"};
					}
					// A body that is not a JSON object, or any exception while reading it, ends in
					// notifyFailure with the exception message instead of propagating.
					try {
						JSONObject jsonObject = new JSONObject(json);
						String code = ResponseParser.getResultCode(jsonObject);
						String content = ResponseParser.getData(jsonObject);
						String ext = Ut.getJsonString(jsonObject, "translate_ext", "");
						// The break means notifySuccess runs at most once per response.
						for(String str : successStr){
							if(str.equalsIgnoreCase(code)){
								Ut.logBaseI("TranslateCenter", "翻译成功："+content);
								// 对翻译后的内容进行转义
								String decoded = decodeContent(content);
								Ut.logBaseI("TranslateCenter", "转义后："+decoded+", ext："+ext);
								transFlag = true;
								notifySuccess(decoded, ext, translateListener);
								break;
							}
						}
						
						// When no code matched, the server's data field becomes the failure
						// message given to the listener.
						if(!transFlag){
							Ut.logBaseE("TranslateCenter", "翻译失败："+content);
							notifyFailure(content, batch, request, translateListener);
						}
						
					} catch (Exception e) {
						Ut.logBaseE("TranslateCenter", "翻译异常："+e.getMessage());
						notifyFailure("Translate exception："+e.getMessage(), batch, request, translateListener);
					}
				} else {
					Ut.logBaseE("TranslateCenter", "翻译服务端返回为空");
					notifyFailure("Translate failed: HttpResponse is empty", batch, request, translateListener);
				}
			}
			
			@Override
			public void onFailure(HttpError httpError) {
				Ut.logBaseE("TranslateCenter", "翻译服务端异常："+httpError.getMessage());
				notifyFailure("Translate server error: "+httpError.getMessage(), batch, request, translateListener);
			}
		});
	}
	
	/**
	 * Returns null, after reporting 106003 for batch or 106001 for single, when the content is
	 * empty or no target language can be found; otherwise it returns a signed parameter set.
	 */
	private RequestInfo buildRequest(Context context, String fromLang, String toLang, String content, String ext, boolean batch){
		// Normalizing the source here keeps the sent source parameter and the signature input the
		// same string.
		if(Ut.isStringEmpty(fromLang)){
			fromLang = "";
		}
		
		if(Ut.isStringEmpty(content)){
			Ut.logBaseE("TranslateCenter", "翻译失败,需要翻译的语言内容为："+content);
			if(batch){
				ReportManager.getInstance().reportError(106003, "translate failed, content is empty");
			} else {
				ReportManager.getInstance().reportError(106001, "translate failed, content is empty");
			}
			return null;
		}
		
		// Only an empty target triggers device lookup; a caller-supplied target is used as given.
		if(Ut.isStringEmpty(toLang)){
			toLang = getDeviceLanguage(context);
			if(Ut.isStringEmpty(toLang)){
				Ut.logBaseE("TranslateCenter", "翻译失败，没有设置target语言 获取当前语言失败...");
				if(batch){
					ReportManager.getInstance().reportError(106003, "translate failed, target language is empty");
				} else {
					ReportManager.getInstance().reportError(106001, "translate failed, target language is empty");
				}
				return null;
			}
		} 
		
		// 添加转义代码
		String timestamp = String.valueOf(System.currentTimeMillis()/1000L);
		// The timestamp above is whole seconds, for example 12345678 ms becomes "12345". The same
		// string goes to the common request info and into the signature, so both stay consistent.
		RequestInfo requestParam = AppInfo.getInstance().getCommonHttpRequestInfo(timestamp);
		
		// Escaping happens before hashing, so content_md5 and the signature cover the exact text
		// that is sent.
		content = encodeContent(content);
		String contentMd5 = Ut.md5(content);
		
		requestParam.addParam("source", fromLang);
		requestParam.addParam("target", toLang);
		requestParam.addParam("content",  content);
		requestParam.addParam("content_md5", contentMd5);
		requestParam.addParam("multi_language", "0");
		
		String clientId = AppInfo.getInstance().getClientId();
		String clientKey = AppInfo.getInstance().getClientKey();
		// MD5 of source, target, contentMd5, clientId, timestamp and clientKey joined with no
		// separators; changing the order or any field changes the signature. clientKey is used
		// only here and is not added as a parameter.
		String signature = Ut.md5(fromLang + toLang + contentMd5 + clientId + timestamp+clientKey);
		requestParam.addParam("signature", signature);
		// translate_ext is sent only when non-empty; on success the value read back from the
		// response defaults to "".
		if(!Ut.isStringEmpty(ext)){
			requestParam.addParam("translate_ext", ext);}
		
		return requestParam;
	}
	
	/**
	 * Result and ext go under the same key names the params-based overloads read, so callers can
	 * pass them straight back; a null listener is only logged.
	 */
	private void notifySuccess(String content, String ext, SsjjHaiWaiListener translateListener){
		
		SsjjHaiWaiParams params = new SsjjHaiWaiParams();
		params.add("hw_param_translate_result", content);
		params.add("hw_param_translate_ext", ext);
		
		if(null != translateListener){
			translateListener.onCallback(0, content, params);
		} else {
			Ut.logBaseE("TranslateCenter", "翻译成功，但研发传入的回调为空...");
		}
	}
	
	/**
	 * Always calls the listener with code 1 and empty params. Reporting happens only with a
	 * request, that is from the HTTP callback, because earlier failures either report themselves
	 * or send nothing.
	 */
	private void notifyFailure(String msg, boolean batch, HttpRequest request, SsjjHaiWaiListener translateListener){
		
		if(null != translateListener){
			translateListener.onCallback(1, msg, new SsjjHaiWaiParams());
		} else {
			Ut.logBaseE("TranslateCenter", "翻译失败，但研发传入的回调为空...");
		}
		
		if(null != request){
			if(batch){
				ReportManager.getInstance().reportError(106003, msg, request);
			} else {
				ReportManager.getInstance().reportError(106001, msg, request);
			}
		}
	}
	
	/**
	 * Only Chinese gets its region attached, so "zh" with "CN" gives "zh_CN" while "en" stays
	 * "en". An empty system language falls back to Language.getCurrentSpecLang, and if that is
	 * also empty buildRequest fails.
	 */
	private String getDeviceLanguage(Context context){
		String language = Ut.getSystemLanguage(context);
		String country = Ut.getSystemLanguageRegion(context);
		if(Ut.isStringEmpty(language)){
			language = Language.getCurrentSpecLang();
		} else {
			if("zh".equals(language)){
				language = language+"_"+country;
				Ut.logBaseI("TranslateCenter", "获取设备语言："+language);
			} else {
				Ut.logBaseI("TranslateCenter", "获取设备语言："+language);
			}
		}
		return language;
	}
	
	/**
	 * Plain text is escaped whole. For a JSON array, only each element's "text" field is escaped,
	 * so the structure stays valid JSON. Elements without text are left alone. Any error, or an
	 * empty re-serialization, returns the original content unescaped.
	 */
	private String encodeContent(String content){
		
		if(!Ut.isStringEmpty(content)){
			// The format is tested here, not the batch flag, so a single translate whose content
			// is a JSON array is escaped element by element too.
			if(!isJsonArray(content)){
				return Ut.replaceStrToHtml(content);
			}
			try {
				JSONArray jsonArray = Ut.transformStrToJsonArray(content);
				if(null != jsonArray){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject = Ut.getJsonObject(jsonArray, i);
						String originText = Ut.getJsonString(jsonObject, "text", "");
						if(!Ut.isStringEmpty(originText)){
							Ut.putJsonString(jsonObject, "text", Ut.replaceStrToHtml(originText));
						}
					}
					String str = Ut.transformJsonArrayToStr(jsonArray);
					if(!Ut.isStringEmpty(str)){
						return str;
					}
				}
			} catch (Throwable e) {
			}
		}
		
		return content;
	}
	
	/**
	 * Mirrors encodeContent on the reply: plain text is unescaped whole, while array elements have
	 * only their "text" field unescaped. On any error the data is returned as received.
	 */
	private String decodeContent(String content){
		
		if(!Ut.isStringEmpty(content)){
			if(!isJsonArray(content)){
				return Ut.htmlReplace(content);
			}
			try {
				JSONArray jsonArray = Ut.transformStrToJsonArray(content);
				if(null != jsonArray){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject = Ut.getJsonObject(jsonArray, i);
						String targetText = Ut.getJsonString(jsonObject, "text", "");
						if(!Ut.isStringEmpty(targetText)){
							Ut.putJsonString(jsonObject, "text", Ut.htmlReplace(targetText));
						}
					}
					String str = Ut.transformJsonArrayToStr(jsonArray);
					if(!Ut.isStringEmpty(str)){
						return str;
					}
				}
			} catch (Throwable e) {
			}
		}
		
		return content;
	}
}
