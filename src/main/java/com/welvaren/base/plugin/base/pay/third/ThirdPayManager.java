/*
 * Holds the server's pay switches in static fields and opens the web pay flow from them.
 * initialize points the store modules at their order URLs and resets the switches to
 * official-store-only. loadServerConfig then replaces them asynchronously when the config request
 * succeeds, and leaves them as they are on any failure. The query methods read those fields,
 * payWithThird opens the order in a WebDialog, and showSelectDialog keeps its dialog in a static
 * field for release to dismiss.
 */
package com.welvaren.base.plugin.base.pay.third;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.third.google.core.pay.GooglePayConfig;
import com.welvaren.third.huawei.HuaWeiEntry;
import com.welvaren.third.onestore.OneStoreEntry;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

/**
 * The server's pay switches (official store, third-party web pay, the role level from which the
 * web pay is offered, direct web pay) and the web pay itself. Until the server answers, only
 * the official store is on.
 */
public class ThirdPayManager {
    private static final String TAG = "ThirdPayManager";

    /**
     * True by default and reset to true in initialize; turned off only by a config that sends
     * official_pay other than 1.
     */
    private static boolean sOfficialPay = true;
    private static boolean sThirdPay;
    private static boolean sDirectThirdPay;
    private static int sLevel;
    /**
     * Empty until the config supplies one. While it is empty, isThirdPayEnabled is false even if
     * third_pay is on.
     */
    private static String sThirdPayUrl = "";
    private static AlertDialog sSelectDialog;

    /** Points the stores at their order servers and resets the switches. */
    public static void initialize(Context context) {
        AppInfo app = AppInfo.getInstance();
        // The store modules take their order URLs from ApiUrls at this moment, so later changes to
        // those URLs reach them only through another initialize.
        GooglePayConfig.getInstance().init(ApiUrls.sGooglePayOrderUrl, ApiUrls.sGooglePayObtainUrl,
                app.getClientKey(), app.getClientId(), app.getFnPid(), app.getChannelId());
        HuaWeiEntry.getInstance().setOrderUrl(ApiUrls.sHuaweiPayOrderUrl);
        OneStoreEntry.getInstance().setOrderUrl(ApiUrls.sOneStorePayOrderUrl);
        // Reset here so a second initialize drops the switches from an earlier config until
        // loadServerConfig answers again.
        sOfficialPay = true;
        sThirdPay = false;
        sDirectThirdPay = false;
        sLevel = 0;
        sThirdPayUrl = "";
    }

    /** The logged-in player's switches: official_pay, third_pay, third_pay_level, direct_third_pay, third_pay_url. */
    public static void loadServerConfig(Context context) {
        RequestInfo info = AppInfo.getInstance().getCommonHttpRequestInfo("");
        // Sends the current user's suid as uid, so a user must be available from SdkManager when
        // this is called.
        info.addParam("uid", SdkManager.getInstance().getUserInfo().suid);
        HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
                .url(ApiUrls.sPayConfigUrl).headers(info.getHeaders()).params(info.getParams()).build();
        HttpHelper.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                ResponseParser.parseJson(response.getBody(), new ResponseParser.ParseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject config) {
                        // A missing official_pay defaults to 1, keeping the store on, while a
                        // missing third_pay or direct_third_pay reads as off. Example:
                        // {"third_pay":"1","third_pay_level":10} sets the level to 10, but with no
                        // third_pay_url isThirdPayEnabled still returns false.
                        sOfficialPay = "1".equals(config.optString("official_pay", "1"));
                        sThirdPay = "1".equals(config.optString("third_pay"));
                        sDirectThirdPay = "1".equals(config.optString("direct_third_pay"));
                        sLevel = config.optInt("third_pay_level", 0);
                        sThirdPayUrl = config.optString("third_pay_url");
                        Ut.logBaseI(TAG, "pay config: " + config);
                    }

                    @Override
                    public void onFailed(String msg, JSONObject result) {
                        // A refused or unreadable answer, like a failed request below, leaves
                        // every switch as it was.
                        Ut.logBaseE(TAG, "pay config refused: " + msg);
                    }

                    @Override
                    public void onException(Exception e) {
                        Ut.logBaseE(TAG, "pay config unreadable: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                Ut.logBaseE(TAG, "pay config request failed: " + error.getMessage());
            }
        });
    }

    public static boolean isOfficialPayEnabled() {
        return sOfficialPay;
    }

    public static boolean isThirdPayEnabled() {
        // Both the switch and a non-empty URL are required.
        return sThirdPay && !Ut.isStringEmpty(sThirdPayUrl);
    }

    /** The role level from which web pay is offered; negative: every level. */
    public static int getLocalLevel() {
        return sLevel;
    }

    public static boolean isDirectThirdPay() {
        return sDirectThirdPay;
    }

    /** Opens the web pay page for the order. */
    public static void payWithThird(Context context, WelvarenTradeInfo tradeInfo) {
        // The page URL is sThirdPayUrl plus the common request parameters and the player and order
        // fields, all added through the same RequestInfo.
        RequestInfo info = AppInfo.getInstance().getCommonHttpRequestInfo("");
        info.addParam("uid", SdkManager.getInstance().getUserInfo().suid);
        info.addParam("product_id", tradeInfo.sku);
        info.addParam("server_id", tradeInfo.serverId);
        info.addParam("role_id", tradeInfo.roleId);
        info.addParam("callback_info", tradeInfo.callbackInfo);
        new WebDialog(context, info.buildUrl(sThirdPayUrl), null).show(BaseLanguageUtils.getValue("第三方儲值"));
    }

    /** Lets the player choose the official store or web pay. */
    public static void showSelectDialog(final Context context, final WelvarenTradeInfo tradeInfo) {
        sSelectDialog = new AlertDialog.Builder(context)
                .setItems(new String[]{BaseLanguageUtils.getValue("官方儲值"), BaseLanguageUtils.getValue("第三方儲值")},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is the official store, handed to SdkManager's pay
                                // processor; any other item opens web pay for the same order.
                                if (which == 0) {
                                    SdkManager.getInstance().getPayProcessor().officialPay(context, tradeInfo);
                                } else {
                                    payWithThird(context, tradeInfo);
                                }
                            }
                        })
                .show();
    }

    public static void release() {
        // Dismisses only a dialog still on screen, then drops the reference either way.
        if (sSelectDialog != null && sSelectDialog.isShowing()) {
            sSelectDialog.dismiss();
        }
        sSelectDialog = null;
    }
}
