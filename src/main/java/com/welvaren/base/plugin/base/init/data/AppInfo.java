/*
 * Holds one app-wide instance of the facts sent with requests. These are a device id made once and
 * kept in shared preferences, the server, role and level the game sets, and a stored consent-shown
 * flag. init(Context) keeps the application context, loads or creates the device id and reads the
 * flag; the context-based getters return empty strings before it runs. getCommonHttpRequestInfo
 * joins these facts with WelvarenLocalConfig's client id, key and channel into a RequestInfo,
 * which it can sign with an MD5.
 */
package com.welvaren.base.plugin.base.init.data;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lanvelor.fnsdk.core.FNInfo;
import com.welvaren.base.plugin.base.Language;
import com.welvaren.base.plugin.base.Version;
import com.welvaren.base.plugin.base.init.config.ConfigManager;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.common.device.PackageUtils;

import java.util.UUID;

/**
 * The app's and device's facts that every request carries: client id, device id, channel,
 * role and server, and the user's consent flags.
 */
public class AppInfo {
    /**
     * One preference file holds both the device id under "did" and the consent flag under
     * "consent_shown".
     */
    private static final String SP_NAME = "welvaren_app_info";
    private static AppInfo sInstance;

    public interface DeviceIdCallback {
        void onFinish(String did);
    }

    /**
     * Adds nothing to DeviceIdCallback, so either type can be passed to getUidAndUpdateDeviceId.
     */
    public interface UidListener extends DeviceIdCallback {
    }

    private Context mContext;
    /**
     * Stays empty until getAndSaveDid runs; getDid returns it as it is, so a request built before
     * init carries an empty did and is signed with it.
     */
    private String mDid = "";
    private String mServerId = "";
    private String mRoleId = "";
    private String mRoleLevel = "";
    private boolean mHasShowGoogleConsentModeInInit;

    public AppInfo() {
    }

    public static synchronized AppInfo getInstance() {
        if (sInstance == null) {
            sInstance = new AppInfo();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeping the application context means the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        getAndSaveDid(mContext);
        mHasShowGoogleConsentModeInInit = Ut.getBooleanParam(mContext, SP_NAME, "consent_shown", false);
    }

    /** The device id: made once and kept in the app's preferences. */
    public String getAndSaveDid(Context context) {
        // After the first call the id is served from memory; preferences are read only while mDid
        // is empty.
        if (Ut.isStringEmpty(mDid)) {
            String did = Ut.getStringParam(context, SP_NAME, "did", "");
            if (Ut.isStringEmpty(did)) {
                // A new id is a random UUID with its four dashes removed, leaving 32 hex digits.
                // It is saved first, so later launches reuse it.
                did = UUID.randomUUID().toString().replace("-", "");
                Ut.setStringParam(context, SP_NAME, "did", did);
            }
            mDid = did;
        }
        return mDid;
    }

    /**
     * Answers synchronously on the caller's thread, with the same id getDid would give.
     */
    public void getUidAndUpdateDeviceId(Context context, DeviceIdCallback callback) {
        String did = getAndSaveDid(context);
        if (callback != null) {
            callback.onFinish(did);
        }
    }

    public RequestInfo getCommonHttpRequestInfo(String time) {
        return getCommonHttpRequestInfo(time, true, true);
    }

    /**
     * The common params of every request. time: the request's seconds, used for "time" and the
     * sign (the clock when empty). sign adds a "sign" of time, client id and key; withDevice adds
     * the device's facts.
     */
    public RequestInfo getCommonHttpRequestInfo(String time, boolean sign, boolean withDevice) {
        RequestInfo info = new RequestInfo();
        // With no time given, the current Unix seconds are used: 1700000000123 ms gives
        // "1700000000". That same string goes into both "time" and the sign.
        if (Ut.isStringEmpty(time)) {
            time = "" + System.currentTimeMillis() / 1000;
        }
        info.addParam("client_id", getClientId());
        info.addParam("did", getDid());
        info.addParam("channel_id", getChannelId());
        info.addParam("pid", getFnPid());
        info.addParam("time", time);
        info.addParam("sdk_version", Version.getPlatSdkVersion());
        info.addParam("spec_lang", Language.getCurrentSpecLang());
        // server_id is left out, rather than sent empty, until setServerId supplies a non-empty
        // value.
        if (!Ut.isStringEmpty(mServerId)) {
            info.addParam("server_id", mServerId);
        }
        if (withDevice) {
            info.addParam("device", getDevice());
            info.addParam("os_version", getOsVersion());
            info.addParam("app_version", getAppVersion());
            info.addParam("screen", getScreenStr());
        }
        if (sign) {
            // The sign is the MD5 of time, client id, did and client key joined with no separator,
            // so the server must join them in the same order. A null client id or key enters as
            // the text "null".
            info.addParam("sign", Ut.md5(time + getClientId() + getDid() + getClientKey()));
        }
        return info;
    }

    public String getClientId() {
        return WelvarenLocalConfig.sClientId;
    }

    public String getClientKey() {
        return WelvarenLocalConfig.sClientKey;
    }

    public String getChannelId() {
        return WelvarenLocalConfig.sChannelId;
    }

    public String getFnPid() {
        String pid = FNInfo.getFNPid();
        return pid == null ? "" : pid;
    }

    public String getDid() {
        return mDid;
    }

    public String getDeviceId() {
        return getDid();
    }

    /** No advertising id service in this build: empty. */
    public String getAdvertisingId() {
        return "";
    }

    public String getRegType() {
        return "android";
    }

    public String getAppName() {
        // Before init there is no context, so the app name, app version and screen all come back
        // empty.
        return mContext == null ? "" : PackageUtils.getAppLabel(mContext);
    }

    public String getAppVersion() {
        return mContext == null ? "" : PackageUtils.getVersionName(mContext);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDevice() {
        return Build.MODEL;
    }

    public String getScreenStr() {
        if (mContext == null) {
            return "";
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Gives width*height in pixels for the current orientation, for example "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    /** The role the game entered with; requests and pay defaults read it. */
    public void setServerId(String serverId) {
        // A null becomes an empty string, so the empty check in getCommonHttpRequestInfo and the
        // callers need no null handling.
        mServerId = serverId == null ? "" : serverId;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId == null ? "" : roleId;
    }

    public void setRoleLevel(String roleLevel) {
        mRoleLevel = roleLevel == null ? "" : roleLevel;
    }

    public boolean getHasShowGoogleConsentModeInInit() {
        return mHasShowGoogleConsentModeInInit;
    }

    public void setHasShowGoogleConsentModeInInit(boolean shown) {
        // Memory is always updated, but the flag is saved only once a context exists. A value set
        // before init is therefore replaced when init reads the stored flag.
        mHasShowGoogleConsentModeInInit = shown;
        if (mContext != null) {
            Ut.setBooleanParam(mContext, SP_NAME, "consent_shown", shown);
        }
    }

    /** Whether the consent-mode dialog must be asked before login (the server decides by region). */
    public boolean getIsCollectUserInfoByConsentMode() {
        // Reads ConfigManager live: this is false until a parsed init response has consent_mode
        // set to 1.
        return ConfigManager.getInstance().isConsentModeEnabled();
    }
}
