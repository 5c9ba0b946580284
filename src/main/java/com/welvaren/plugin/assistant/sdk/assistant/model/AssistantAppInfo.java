/*
 * Collects device, app and network details from an Android Context into public fields and returns
 * them as a Bundle of request parameters. getInstance lazily builds one shared object through
 * load, which reads the display size, package version, manifest meta-data, build model and app
 * label. Later getInstance calls that pass a context run refresh, which re-reads the network type
 * and operator. lastRefreshTime is static and both load and refresh write it, so it gates refresh
 * for the shared instance whichever object last stamped it. toBundle only copies fields, so it
 * returns whatever load or later assignments left in them.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welvaren.utils.common.url.UrlUtils;

public class AssistantAppInfo {

	public static int debugLevel = 0;
	public static int defaultLevel = 1;

    /**
     * Shared object created on the first getInstance call and returned by every later call.
     */
    private static AssistantAppInfo instance = null;

    /**
     * Milliseconds of the last load or refresh. It is static, so all objects share it, and
     * getInstance compares against it.
     */
    private static long lastRefreshTime = 0;
    
    public static int sdkVersion = 2; 
    
    public String clientId = "";
    
    /**
     * 游戏id
     */
    public String gameId = "";
    
    /**
     * app版本
     */
    public String appVersion = "";
    
    public String appKey = "";
    
    /**
     * 用户游戏id
     */
    public String userId = "";

    /**
     * 网络运营商类型
     */
    public String mobileOperator = "";
    
	public String networkType = "";
	public String screen = "";// 屏幕宽*高
	public String did = "";// 设备Id
	public String deviceId = "";
	public String packageType = "";// 包类型
	public String channelId = "";
	public String serverId = "0";// 服务器id，默认为0
	public String roleId = "0";// 角色id，默认为0
	public String areaId = "0";// 大区id，默认为0

    public String os = "android";
    public String deviceType = "android";
    public String comeFrom = "0";
    public String display = "mobile";
    public String responseType = "token";
    public String osVersion = "";// 系统版本号
	public String device = "";// 设备型号
	public String appLabel = "";// 应用名称
    
    /**
     * Set from the manifest meta-data integer in load, and stays 0 when the key or the whole
     * meta-data is missing, because Bundle.getInt defaults to 0.
     */
    public int defaultRegister = 0;

    public AssistantAppInfo() {

    }

    public  AssistantAppInfo(Context context) {
        load(context);
    }

    /**
     * serverId goes in under both "serverId" and "server_id", so a reader of either key gets the
     * same value; userId, gameId, appKey and appLabel are not added.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putString("device_id", deviceId);
        bundle.putString("appVersion", appVersion);
        bundle.putString("device", device);
        bundle.putString("osVersion", osVersion);
        bundle.putString("nm", networkType);
        bundle.putString("mno", mobileOperator);
        bundle.putString("serverId", serverId);
        bundle.putString("server_id", serverId);
        bundle.putString("role_id", roleId);
        bundle.putString("areaId", areaId);
        bundle.putString("screen", screen);
        bundle.putString("os", os);
        bundle.putString("deviceType", deviceType);
        bundle.putString("comeFrom", comeFrom);
        bundle.putString("display", display);
        bundle.putString("packageType", packageType);
        bundle.putString("channel_id", channelId);
        bundle.putString("client_id", clientId);
        bundle.putString("response_type", responseType);
        return bundle;
    }

    /**
     * Re-reads only the two UrlUtils values, then stamps the time that getInstance throttles
     * on.
     */
    public void refresh(Context context) {
        networkType = UrlUtils.getNetworkType(context);
        mobileOperator = UrlUtils.getSimOperator(context);
        lastRefreshTime = System.currentTimeMillis();
    }

    public void load(Context context) {

        // With no context nothing is read and every field keeps its initializer. lastRefreshTime
        // also stays as it was, so if it is still 0, the next getInstance call with a context
        // refreshes at once.
        if (context == null) {
            Log.d("", "load, context = " + context);
            return;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        PackageManager manager = context.getPackageManager();
        
        try {
			// Flag 0 asks for no extra package details, since only versionName is used; a failed
			// lookup leaves appVersion as it was.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
        networkType = UrlUtils.getNetworkType(context);

        mobileOperator = UrlUtils.getSimOperator(context);

        // For example, a 1080 by 1920 display gives "1080*1920".
        screen = screenWidth + "*" + screenHeight;

        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            // Without meta-data, packageType, channelId and defaultRegister keep their defaults.
            if (appInfo.metaData != null) {
                packageType = appInfo.metaData.getString("com.welvaren.packageType");
                // Bundle.getString with no default returns null for a missing key, so the value is
                // set to empty here so that packageType never holds null.
                if (packageType == null) packageType = "";
                channelId = appInfo.metaData.getString("com.welvaren.channelId","");
                // Removes every occurrence of the prefix text, so "channel_17" becomes "17".
                channelId = channelId.replace("channel_", "");
                defaultRegister = appInfo.metaData.getInt("com.welvaren.default.register");
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // The Build constants are checked so that device and osVersion never hold null.
        device = Build.MODEL == null ? "" : Build.MODEL;
        osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        
        appLabel = getAppLabel(context);

        // Stamps the shared time that refresh also sets, so a newly built instance is not
        // refreshed again within the throttle window.
        lastRefreshTime = System.currentTimeMillis();

    }
    
    public static AssistantAppInfo getInstance(Context context) {

        // The outer test skips the lock once the instance exists. The inner test stops two threads
        // that both saw null from each building an object.
        if (instance == null) {
            synchronized (AssistantAppInfo.class) {
                if (instance == null) {
                    instance = new AssistantAppInfo(context);
                }
            }
        }

        // refresh the network values at most every 6 seconds
        if (context != null) {
            long now = System.currentTimeMillis();
            // With lastRefreshTime at 10000, a call at 15000 skips the refresh and a call at 16001
            // runs it; a call at exactly 16000 skips it, because the test is strictly greater.
            if (now - lastRefreshTime > 6 * 1000 ) {
                instance.refresh(context);
            }
        }

        return instance;

    }
    
    /**
     * Looks up the calling package and asks PackageManager for its display label, returning an
     * empty string if the lookup fails. Unlike load, it does not check context for null, so
     * callers must pass a non-null one.
     */
    public static String getAppLabel(Context context) {
    	
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
        	e.printStackTrace();
            return "";
        }
        
        return packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
    
    }
}
