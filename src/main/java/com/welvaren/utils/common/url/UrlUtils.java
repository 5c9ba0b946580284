/*
 * Gathers network and URL helpers: carrier and connection names from system services, URL parsing
 * into a Bundle of parameters, query building and percent-coding, URL cleanup, file name and MIME
 * guesses from a path, and launching URLs in an app or browser. The parsing helpers fall back to
 * "", null or an empty Bundle on malformed input, and parseUrlToBundle feeds both the query and
 * the fragment through parseQueryToBundle. buildQuery encodes each key and value with
 * encodeUrlComponent.
 */
package com.welvaren.utils.common.url;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.IntentUtils;
import com.welvaren.utils.http.core.model.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlUtils {

	/**
	 * Returns the SIM carrier name, or "" when the telephony service cannot be read.
	 */
	public static String getSimOperator(Context context) {
		String simOperator = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			simOperator = tm.getSimOperatorName();

		} catch (Exception e) {
		}
		return simOperator;
	}

	/**
	 * Returns the active network's type name, such as "WIFI" or "MOBILE", or "" when no network is
	 * active or the lookup fails.
	 */
	public static String getNetworkType(Context context) {
		String networkType = "";
		try {
			ConnectivityManager connectManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nwi = connectManager.getActiveNetworkInfo();
			if (nwi != null) {
				networkType = nwi.getTypeName();
			}
		} catch (Exception e) {
		}
		return networkType;
	}
	
	public static String getUrlHost(String url) {
		try {
			URL url2 = new URL(url);
			return url2.getHost();
		} catch (Exception e) {
		}
		return "";
	}

	public static Bundle parseUrlToBundle(String url) {
		url = url.replace("ssjjsyconnect", "http");
		url = url.replace("ssjjsdk", "http");

		try {
			URL url2 = new URL(url);
			Bundle b1 = parseQueryToBundle(url2.getQuery());
			Bundle b2 = parseQueryToBundle(url2.getRef());
			b1.putAll(b2);
			return b1;
		} catch (MalformedURLException e) {
		}

		return new Bundle();
	}

	/**
	 * Anything up to the first '?' is dropped, so a fragment such as "/page?x=1" yields x=1. Keys
	 * and values are decoded with the platform default charset, and '+' becomes a space.
	 */
	public static Bundle parseQueryToBundle(String query) {
		Bundle b = new Bundle();
		if (query != null) {
			int index = query.indexOf("?");
			if (index >= 0) {
				query = query.substring(index + 1);
			}
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				// Only the text between the first and second '=' is kept: "a=b=c" gives a -> "b".
				// A pair without '=' or with a malformed escape is skipped.
				String[] keyValue = pair.split("=");
				if (keyValue.length < 2) {
					continue;
				}
				try {
					b.putString(URLDecoder.decode(keyValue[0]), URLDecoder
							.decode(keyValue[1]));
				} catch (IllegalArgumentException e) {
				}
			}
		}
		return b;
	}

	/**
	 * The URL is parsed as an intent URI only to read its browser_fallback_url extra, and a parse
	 * failure returns false. If IntentUtils.openAppUri reports failure, the result is whatever
	 * opening the fallback URL returns.
	 */
	public static boolean openAppUrl(Context context, String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			if (!IntentUtils.openAppUri(context, url)) {
				return IntentUtils.openUrl(context,
						intent.getStringExtra("browser_fallback_url"));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Ut.logCommonE("跳转app失败：");
		}
		return false;
	}

	public static String normalizeUrl(String url) {
		if (Ut.isStringEmpty(url)) {
			return url;
		}
		URL u = toUrl(url);
		if (u != null) {
			String path = u.getPath();
			String host = u.getHost();
			url = u.getProtocol() + "://" + host + (u.getPort() != -1 ? ":" + u.getPort() : "")
					+ (path.contains("//") ? path.replace("//", "/") : path)
					+ (u.getQuery() != null ? "?" + u.getQuery() : "")
					+ (u.getRef() != null ? "#" + u.getRef() : "");
		}
		return url;
	}

	/**
	 * Returns null for empty or malformed input instead of throwing.
	 */
	public static URL toUrl(String url) {
		if (Ut.isStringEmpty(url)) {
			return null;
		}
		URL u = null;
		try {
			u = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return u;
	}

	/**
	 * Pairs follow the map's iteration order. A null key or value becomes the text "null" through
	 * the + "" concatenation, and each part is encoded, so {a="x y"} gives "a=x+y".
	 */
	public static String buildQuery(Map<String, String> map) {

		if (map == null || map.size() == 0) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		boolean isAtFirst = true;
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			if (isAtFirst) {
				isAtFirst = false;
			} else {
				result.append("&");
			}
			result.append(encodeUrlComponent(key + "") + "="
					+ encodeUrlComponent(map.get(key) + ""));
		}

		
		return result.toString();
	}

	public static String buildQuery(HttpRequest request) {
		if (request == null) {
			return "";
		}
		return buildQuery(request.getParams());
	}

	/**
	 * Empty input encodes to "". URLEncoder.encode(String) uses the platform default charset.
	 */
	public static String encodeUrlComponent(String value) {
		if (Ut.isStringEmpty(value)) {
			value = "";
		}
		value = URLEncoder.encode(value);
		return value;
	}

	/**
	 * If decoding throws, for example on "%zz", the input is returned unchanged.
	 */
	public static String decodeUrlComponent(String value) {
		if (Ut.isStringEmpty(value)) {
			return "";
		}
		try {
			value = URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
		}
		return value;
	}

	public static String getFileName(String url) {
		String fileName = null;
		if (!Ut.isStringEmpty(url) && url.contains("/") && !url.endsWith("/")) {
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		return fileName;
	}

	/**
	 * The extension is compared case-sensitively, so "PNG" or "png?x=1" falls through to
	 * multipart/form-data; a name without '.' gives null.
	 */
	public static String getMimeType(String fileName) {
		String mimeType = null;
		if (!Ut.isStringEmpty(fileName) && fileName.contains(".")) {
			String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
			if ("png".equals(ext)) {
				mimeType = "image/png";
			} else if ("jpg".equals(ext)) {
				mimeType = "image/jpg";
			} else if ("jpeg".equals(ext)) {
				mimeType = "image/jpeg";
			} else if ("gif".equals(ext)) {
				mimeType = "image/gif";
			} else if ("bmp".equals(ext)) {
				mimeType = "image/bmp";
			} else if ("tiff".equals(ext)) {
				mimeType = "image/tiff";
			} else if ("ico".equals(ext)) {
				mimeType = "image/ico";
			} else {
				mimeType = "multipart/form-data";
			}

		}
		return mimeType;
	}

	// Prefers the stock Android browser when it is installed
	public static void openWeb(Context context, String url) {

		Ut.logCommonI("sdk", "showWeb, " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		// If starting the intent fails for any reason, a plain ACTION_VIEW intent without a target
		// component is tried once more, and a second failure is only logged.
		try {
			if (canResolveActivity(context, "com.android.browser",
					"com.android.browser.BrowserActivity")) {
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
			}
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
			} catch (Exception ex) {
				Ut.logCommonException(ex);
			}
		}
	}

	/**
	 * Same check as ActivityResolver.canResolveActivity.
	 */
	private static boolean canResolveActivity(Context context,
			String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

}
