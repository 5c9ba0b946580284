/*
 * Runs one-time in-app purchases through the Play Billing client and reconciles them with a
 * backend order service. A payment goes from pay through a connection check and an
 * unconsumed-purchase check for the same product, then stores an order locally and launches the
 * billing flow. The result comes back in the purchases-updated listener, which verifies the
 * signature and either confirms the order with the server or takes the obtainPurchase path, and
 * consumes the purchase only after success. checkOrder takes the same server path for purchases
 * left unconsumed. All of these share the state, payMode, product, callback and context fields,
 * and initialize must run first because every path needs the billing client.
 */
package com.welvaren.third.google.core.pay.core;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.google.core.pay.GooglePayConfig;
import com.welvaren.third.google.core.pay.core.db.OrderStore;
import com.welvaren.third.google.core.pay.core.model.GooglePayProduct;
import com.welvaren.third.google.core.pay.core.util.KeyUtils;
import com.welvaren.third.google.core.pay.core.util.SignatureVerifier;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.FNSDKUtils;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.appinfo.AppInfoBridge;
import com.welvaren.utils.business.report.ReportManager;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance keeps one billing client and one in-flight product and callback, so a second pay
 * or checkOrder started while isBusy reports true is dropped rather than queued.
 */
public class SsjjHaiWaiGooglePayVersion8 extends BasePayChannel {

    /**
     * Holds the last status passed to updateState; it is volatile because billing callbacks can
     * write it on a different thread than the callers of pay and checkOrder.
     */
    private volatile GoogleStatusCode state = GoogleStatusCode.STATE_UNKNOWN;
    /**
     * The mode decides two things later: whether a successful consume in obtainListener relaunches
     * billing for the current product, and whether a failed server confirmation is reported as
     * 104006 or 104007.
     */
    private volatile String payMode = "1";  // "0": 充值, "1": 补单

    /**
     * Stays null until initialize gets a non-null context and is nulled again by release; the
     * public entry points check it and return or fail early instead of connecting.
     */
    private BillingClient billingClient = null;

    //获取道具接口回调
    private final ObtainListener obtainListener = new ObtainListener() {
        @Override
        public void obtainSuc(Object object) {
            // Only a Purchase object is handled; any other object passed to obtainSuc is ignored,
            // so nothing is consumed.
            if (object instanceof Purchase) {
                Ut.logCommonI("SsjjGoogle", "获取道具成功...");
                Purchase tPurchase = (Purchase) object;
                consumePurchase(tPurchase, new ResultCallback() {
                    @Override
                    public void onCallback(int code, String msg, ThirdParams subResult) {

                        // The consume must succeed before anything continues. In pay mode the
                        // billing flow is then launched again for the product stored by pay. In
                        // replenish mode the chain stops here.
                        if (code == 0) {
                            if ("0".equals(payMode)) {
                                spliceOrderAndLaunch(SsjjHaiWaiGooglePayVersion8.this.context);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void obtainFailed(String error) {
            Ut.logCommonI("SsjjGoogle", "获取道具失败：" + error);
        }
    };

    @Override
    public void initialize(Context context, String key) {
        // Context and public key are stored before the client is built so that signature checks in
        // processPurchases and replenishOrders have a key even if the context turns out to be
        // null.
        this.context = context;
        this.publicKey = key;

        if (context != null) {
            // Purchase results from every launched flow arrive in UpdatePurchaseListener, and
            // pending one-time purchases are allowed, which is why later code tests for the
            // PURCHASED state before consuming.
            billingClient = BillingClient.newBuilder(context).setListener(new UpdatePurchaseListener()).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        }
    }

    @Override
    public void pay(Context context, GooglePayProduct product, ResultCallback callback) {
        // A busy channel, a null argument or an uninitialized client all return without calling
        // the callback, so the caller gets no answer in these cases.
        if (isBusy()) {
            return;
        }
        if (context == null || product == null || billingClient == null) {
            return;
        }
        this.context = context;
        this.product = product;
        this.callback = callback;
        // The product and callback are set before connecting because the asynchronous steps that
        // follow read these fields instead of taking parameters.
        payMode = "0";

        // A failed connection does nothing here; the failure is reported from
        // BillingStartListener, and the callback is not invoked.
        connectService(context, new IConnectCallback() {
            @Override
            public void onSuccess() {
                queryProductAndLaunchBilling(context);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void checkOrder(Context context) {
        if (isBusy()) {
            return;
        }
        if (context == null) {
            return;
        }

        try {
            this.context = context;

            Ut.logCommonI("SsjjGoogle", "start check order");
            // Replenish mode makes later server failures report 104007 and keeps obtainListener
            // from relaunching billing after a consume.
            payMode = "1";

            // The catch below swallows any exception from the connection attempt, so checkOrder
            // never throws to its caller.
            connectService(context, new IConnectCallback() {
                @Override
                public void onSuccess() {
                    queryInventory();
                }

                @Override
                public void onFailed() {

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void queryProductInfos(Context context, List<String> productIds, ResultCallback callback) {

        // Unlike pay, this method always answers the callback when it returns early: code 1 with
        // an empty ThirdParams.
        if (billingClient == null) {
            if (callback != null) {
                callback.onCallback(1, "init failed", new ThirdParams());
            }
            return;
        }

        connectService(context, new IConnectCallback() {
            @Override
            public void onSuccess() {
                // The failure messages are numbered by cause: 1 for an OK response with a null or
                // empty list, 2 for a non-OK response code, 3 for a failed connection.
                queryProducts(productIds, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> skuDetails = queryProductDetailsResult.getProductDetailsList();
                            if (skuDetails != null && !skuDetails.isEmpty()) {
                                ThirdParams tResult = new ThirdParams();
                                // The result maps each product id to a GooglePayProduct with only
                                // the currency set. Products without one-time offer details are
                                // left out, so the call can still report code 0 with fewer entries
                                // than were asked for.
                                for (ProductDetails details : skuDetails) {
                                    if (details != null) {
                                        GooglePayProduct product = new GooglePayProduct();
                                        if (details.getOneTimePurchaseOfferDetails() != null) {
                                            product.setCurrency(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                            tResult.put(details.getProductId(), product);
                                        }
                                    }
                                }

                                if (callback != null) {
                                    callback.onCallback(0, "查询成功", tResult);
                                }
                            } else {

                                if (callback != null) {
                                    callback.onCallback(1, "查询失败1", new ThirdParams());
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onCallback(1, "查询失败2", new ThirdParams());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onCallback(1, "查询失败3", new ThirdParams());
                }
            }
        });
    }

    @Override
    public void queryBillingCountry(Context context, ResultCallback callback) {
        if (billingClient == null) {
            if (callback != null) {
                callback.onCallback(1, "get billing config failed: init failed", new ThirdParams());
            }
            return;
        }

        connectService(context, new IConnectCallback() {
            @Override
            public void onSuccess() {
                // The country comes from the Play account's billing configuration, not from the
                // device locale.
                billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(),
                        new BillingConfigResponseListener() {
                            @Override
                            public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && billingConfig != null) {
                                    final String countryCode = billingConfig.getCountryCode();
                                    Ut.logBaseI("SsjjGoogle", "getBillingConfig countryCode: " + countryCode);

                                    if (callback != null) {
                                        ThirdParams result = new ThirdParams();
                                        // On success the callback gets the country code under this
                                        // single key; on failure the message carries the billing
                                        // response code and debug message.
                                        result.put("google_billing_country_code", countryCode);
                                        callback.onCallback(0, "get billing config success", result);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onCallback(1, "get billing config failed: code = "
                                                + billingResult.getResponseCode() + ", msg = " + billingResult.getDebugMessage(), new ThirdParams());
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onCallback(1, "connect google service failed", new ThirdParams());
                }
            }
        });
    }

    @Override
    public void release() {
        // The connection is ended only when the client reports ready, but the client and context
        // references are cleared either way, so the channel must be initialized again before
        // further use.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }

        // The local order store is closed together with the client, so saves and deletes after
        // release depend on OrderStore reopening itself.
        OrderStore.getInstance(context).close();
        billingClient = null;
        this.context = null;
    }

    /**
     * 查询历史购单列表
     */
    private void queryInventory() {
        Ut.logBaseI("SsjjGoogle", "query Inventory");
        // When the client is not ready the query is skipped and nothing is logged or reported.
        if (billingClient != null && billingClient.isReady()) {

            queryUnconsumedPurchases(new IQueryPurchaseListener() {
                @Override
                public void onSuccess(List<Purchase> purchases) {
                    // Replenishment runs first and the log is built afterward. The log entries are
                    // joined with "|" and each carries the raw purchase JSON and its signature,
                    // with no separator after the last entry.
                    replenishOrders(purchases);

                    StringBuilder purchaseListStr = new StringBuilder();
                    for (int i = 0; i < purchases.size(); i++) {
                        if (purchases.get(i) != null) {
                            if (i == purchases.size() - 1) {
                                purchaseListStr.append(purchases.get(i).getOriginalJson()).append(", signature=").append(purchases.get(i).getSignature());
                            } else {
                                purchaseListStr.append(purchases.get(i).getOriginalJson()).append(", signature=").append(purchases.get(i).getSignature()).append("|");
                            }
                        }
                    }

                    FNSDKUtils.logFNCustomLogEvent(context, "pay", "google_pay_check_order",
                            "purchaseList size = " + purchases.size() + ", purchaseList: " + purchaseListStr);
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * 从Google服务器上查询商品列表并拉起支付
     */
    private void queryProductAndLaunchBilling(Context context) {
        Ut.logCommonI("SsjjGoogle", "query product and launch billing ");

        // Reaching here requires a ready client, because checkProductPurchase and the later launch
        // both call the client directly.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        //检查当前商品是否存在未消耗的订单
        checkProductPurchase(product.getProductId(), new IQueryPurchaseListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                // When the product already has an unconsumed purchase, it is replenished instead
                // of starting a new flow. A new purchase of the same product can only be launched
                // after that purchase is consumed, either by the obtainListener path in pay mode
                // or by a later pay call.
                updateState(GoogleStatusCode.STATE_REPLENISH_UN_CONSUME_ORDER_EXIST);

                StringBuilder purchaseListStr = new StringBuilder();
                for (int i = 0; i < purchases.size(); i++) {
                    if (purchases.get(i) != null) {
                        if (i == purchases.size() - 1) {
                            purchaseListStr.append(purchases.get(i).getOriginalJson()).append(", signature=").append(purchases.get(i).getSignature());
                        } else {
                            purchaseListStr.append(purchases.get(i).getOriginalJson()).append(", signature=").append(purchases.get(i).getSignature()).append("|");
                        }
                    }
                }

                FNSDKUtils.logFNCustomLogEvent(context, "pay", "google_pay_check_order_before_launch",
                        "purchaseList size = " + purchases.size() + ", purchaseList: " + purchaseListStr);

                //处理检测到未消耗商品
                replenishOrders(purchases);
            }

            @Override
            public void onEmpty() {
                //当前商品未被拥有
                updateState(GoogleStatusCode.STATE_REPLENISH_UN_CONSUME_ORDER_NOT_EXIST);
                // Only when no unconsumed purchase exists for this product is a new order stored
                // and the billing flow launched.
                spliceOrderAndLaunch(context);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void spliceOrderAndLaunch(Context context) {
        Ut.logCommonI("SsjjGoogle", "start splice order params...");
        // Without a product set by pay, nothing is stored or launched. For example, userId "123"
        // and serverId "7" give the account id "u__123s__7" before encoding.
        if (product != null) {
            // obfuscatedAccountId 原文：u__用户ID + s__服务器ID，拉起支付时再做base64
            String obfuscatedAccountId = "u__" + product.getUserId() + "s__" + product.getServerId();

            // obfuscatedProfileId：订单号与token拼接
            String obfuscatedProfileId = product.getOrderNo() + product.getToken();

            // The order is saved before launching so that the purchase result, which can arrive
            // after a restart, can be matched to it through hasLocalOrder and LocalOrderChecker.
            saveOrderToDatabase(context);

            Ut.logCommonI("SsjjGoogle", "start launch billing...");
            // The launch happens only when the stored context is an Activity; with any other
            // context the order is saved but no billing flow starts.
            if (this.context instanceof Activity) {
                launchBilling((Activity) context, product.getProductId(), obfuscatedAccountId, obfuscatedProfileId);
            }
        }
    }

    private void saveOrderToDatabase(Context context) {
        Ut.logBaseI("SsjjGoogle", "start save order into database....");
        String productId = product.getProductId();
        String serverId = product.getServerId();
        String userId = product.getUserId();
        String roleId = product.getRoleId();
        String roleLv = product.getRoleLevel();
        String cpOrderNo = product.getOrderNo();
        String extra = product.getExtraData();

        String md5Token = product.getToken();
        // cTime is in whole seconds, so 1700000000123 ms becomes "1700000000".
        String cTime = String.valueOf(System.currentTimeMillis() / 1000);
        // Each saved order gets its own generated key. It encrypts the token, and its encoded form
        // is stored next to the data so the record can be decrypted and checked later.
        String dataKey = KeyUtils.generateKey(10);
        // The signature covers server id, user id, order number and token in that order. It is the
        // MD5 of their AES-encrypted concatenation, so changing any field or the key changes it.
        String sig = Ut.md5(Ut.encryptAES(serverId + userId + cpOrderNo + md5Token, dataKey));
        String token = Ut.encryptAES(md5Token, dataKey);

        String encodedKey = KeyUtils.encodeKey(dataKey);

        // The stored record holds the encrypted token, not the plain one from the product,
        // together with the encoded key and signature.
        GooglePayProduct saveData = new GooglePayProduct(productId, serverId, userId, roleId, roleLv, cpOrderNo, extra, token, cTime, encodedKey, sig);

        // OrderStore is reached through getInstance(context) with the context passed in here,
        // which can differ from the stored field.
        OrderStore.getInstance(context).save(saveData);
    }

    private void launchBilling(Activity activity, String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        // A disconnected client or a null activity ends the launch silently; no state update or
        // callback is made.
        if (!billingClient.isReady() || activity == null) {
            return;
        }

        Ut.logCommonI("SsjjGoogle", "start query goods：" + productId);
        querySkuDetails(productId, new IQuerySkuDetailsListener() {
            @Override
            public void onSuccess(ProductDetails skuDetails) {

                Ut.logCommonI("SsjjGoogle", "onSkuDetailsResponse: " + skuDetails.getProductId());

                Ut.logBaseI("SsjjGoogle", "obfuscatedAccountId: "
                        + Ut.encodeBase64ToString(obfuscatedAccountId) + ",obfuscatedAccountId length: " + Ut.encodeBase64ToString(obfuscatedAccountId).length());
                Ut.logBaseI("SsjjGoogle", "obfuscatedProfileId: "
                        + obfuscatedProfileId + ",obfuscatedProfileId length: " + obfuscatedProfileId.length());

                // 超过64位时不传obfuscatedProfileId
                String profileId = obfuscatedProfileId;
                if (profileId.length() > 64) {
                    String content = "obfuscatedProfileId 长度为" + profileId.length() + ", 超出64位，卸载重装后会有漏单风险";
                    Ut.showLogToast(activity, content);
                    Ut.logBaseE("SsjjGoogle", content);

                    // Sending an empty profile id still lets the flow launch; only the
                    // order-number-and-token link on the purchase is lost.
                    profileId = "";
                }

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .build());

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(Ut.encodeBase64ToString(obfuscatedAccountId))
                        .setObfuscatedProfileId(profileId)
                        .build();


                // The response code only says whether the flow opened. The purchase outcome comes
                // later through UpdatePurchaseListener, so no state is changed here.
                BillingResult launch = billingClient.launchBillingFlow(activity, billingFlowParams);
                int launchBillingResult = launch.getResponseCode();

                Ut.logBaseI("SsjjGoogle", "launchBillingFlow: BillingResponse " + launchBillingResult);

                // The analytics event records the account id before base64 encoding and the
                // profile id actually sent, which is empty when it was dropped above.
                FNSDKUtils.logFNCustomLogEvent(context, "pay", "google_pay_launch",
                        "launch BillingResponse: " + launchBillingResult + ", productId: " + skuDetails.getProductId() +
                                ", obfuscatedAccountId: " + obfuscatedAccountId
                                + ", obfuscatedProfileId: " + profileId);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 执行消耗商品
     */
    private void consumePurchase(Purchase purchase, ResultCallback callback) {
        // A null purchase or a not-ready client ends the call without calling the callback, the
        // same as a non-PURCHASED state below.
        if (purchase != null && billingClient.isReady()) {
            Ut.logBaseI("SsjjGoogle", "consume goods state: " + purchase.getPurchaseState());
            //这里判断是否是pending状态，不要消费掉处于pending状态的商品

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Ut.logBaseI("SsjjGoogle", "一次性商品消费成功");

                            // After a successful consume, the stored order is deleted by the
                            // purchase's first product id, which matches the product id used when
                            // saveOrderToDatabase stored it.
                            OrderStore.getInstance(context).delete(purchase.getProducts().get(0));

                            if (callback != null) {
                                callback.onCallback(0, "", null);
                            }
                        } else {
                            Ut.logBaseI("SsjjGoogle", "一次性商品消费失败,code = " + billingResult.getResponseCode());
                            if (callback != null) {
                                callback.onCallback(1, "", null);
                            }

                            // Failure codes are derived from the response code; for example,
                            // response code 8 gives 104011 followed by "0" and "8", which is
                            // 10401108.
                            ReportManager.getInstance().reportError(combineErrorCode(104011, billingResult.getResponseCode()),
                                    "consume product failed,code = " + billingResult.getResponseCode());
                        }
                    }
                });
            }

        }
    }

    private void updateState(GoogleStatusCode to) {
        state = to;
        Ut.logBaseI("SsjjGoogle", "Current Status = " + state.getValue());
        // Every state reaches the caller. Success gives code 0, either failure state gives 1,
        // cancel gives 2, and every other state, including intermediate ones such as
        // STATE_ORDER_NORMAL_ORDER, also gives code 1 with the message "pay known", so callers
        // must read the "code" entry to tell them apart.
        if (callback != null) {
            if (state == GoogleStatusCode.STATE_ORDER_SUCCESSFUL) {
                ThirdParams result = new ThirdParams();
                result.put("code", state.getValue());
                callback.onCallback(0, "pay successful", result);
            } else if (state == GoogleStatusCode.STATE_ORDER_UNSUCCESSFUL || state == GoogleStatusCode.STATE_ORDER_CLIENT_UNSUCCESSFUL) {
                ThirdParams result = new ThirdParams();
                result.put("code", state.getValue());
                callback.onCallback(1, "pay failed", result);
            } else if (state == GoogleStatusCode.STATE_ORDER_CLIENT_CANCEL) {
                ThirdParams result = new ThirdParams();
                result.put("code", state.getValue());
                callback.onCallback(2, "pay cancel", result);
            } else {
                ThirdParams result = new ThirdParams();
                result.put("code", state.getValue());
                callback.onCallback(1, "pay known", result);
            }
        }
    }

    private HttpRequest buildOrderRequest(ProductDetails skuDetails, Purchase purchase) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The price is in micros, so 4.99 is sent as 4990000. If the product has no one-time
            // offer details, the exception is caught and the payload goes out as an empty JSON
            // object.
            jsonObject.put("original_get_money", skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            jsonObject.put("original_currency_code", skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same seconds timestamp feeds the request info and the payload signature, so both
        // must use this one value.
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        RequestInfo requestInfo = AppInfoBridge.getInstance().getRequestInfo(time);
        // The payload signature is the lowercase MD5 of the payload JSON, then the sign key, then
        // the timestamp, concatenated in that order.
        HttpRequest request = new HttpRequest.HttpRequestBuilder().url(GooglePayConfig.getInstance().getUrl()).method(HttpRequest.HttpMethod.POST).secure(true)
                .headers(requestInfo.getHeaders())
                .params(requestInfo.getParams())
                .param("payload", jsonObject.toString())
                .param("payload_sig", Ut.md5(jsonObject.toString() + GooglePayConfig.getInstance().getSignKey() + time).toLowerCase()).build();

        addRequestExtras(request, purchase);

        return request;
    }

    /**
     * 添加额外的参数
     */
    private void addRequestExtras(HttpRequest request, Purchase purchase) {
        // The ip header is always "0", and roleLevel is added only while a product from pay is
        // present.
        request.getRequestInfo().addHeader("ip", "0");
        if (product != null) {
            request.getRequestInfo().addHeader("roleLevel", product.getRoleLevel());
        }

        if (purchase != null) {
            // 返回 0 表示本地存在该订单
            int status = LocalOrderChecker.check(SsjjHaiWaiGooglePayVersion8.this.context, purchase,
                    purchase.getProducts().get(0), request,
                    GooglePayConfig.getInstance().getAppId(),
                    GooglePayConfig.getInstance().getServerKey(), GooglePayConfig.getInstance().getChannelKey());
            // Both outcomes call updateState, so the caller's callback receives this intermediate
            // status with code 1 before the server answers.
            if (status == 0) {
                updateState(GoogleStatusCode.STATE_ORDER_LOCAL_ORDER_EXIST);
            } else {
                updateState(GoogleStatusCode.STATE_ORDER_LOCAL_ORDER_NOT_EXIST);
            }

            // The purchase's order id, first product id, original JSON and signature go as headers
            // so the server can verify the purchase itself.
            request.getRequestInfo().addHeader("orderId", purchase.getOrderId());
            request.getRequestInfo().addHeader("productId", purchase.getProducts().get(0));
            request.getRequestInfo().addHeader("originalData", purchase.getOriginalJson());
            request.getRequestInfo().addHeader("signature", purchase.getSignature());
        }
    }

    /**
     * 补单：处理未消耗的订单
     */
    private void replenishOrders(List<Purchase> purchases) {
        // A null or empty list is ignored, so queryInventory can pass its result straight through.
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        Ut.logBaseI("start replenishOrder");

        for (Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            // Only PURCHASED purchases are processed; pending ones are just logged in the else
            // branch below.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Verification uses the public key given to initialize, against the purchase's
                // original JSON and signature.
                if (!SignatureVerifier.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                    Ut.logBaseI("SsjjGoogle", "Signature verification failed for sku: " + purchase.getProducts());
                    ReportManager.getInstance().reportError(104021,
                            "Signature verification failed for purchase: " + purchase.getOriginalJson()
                                    + ", signature: " + purchase.getSignature());
                    // A failed signature returns from the whole method, so the purchases after it
                    // in the list are not replenished in this pass.
                    return;
                }

                // A matching local order takes the server confirmation path with a bare request.
                // Without one, the purchase goes through obtainPurchase, and obtainListener
                // consumes it on success.
                if (hasLocalOrder(purchase.getOrderId())) {
                    updateState(GoogleStatusCode.STATE_REPLENISH_NORMAL_ORDER);
                    String time = String.valueOf(System.currentTimeMillis() / 1000);

                    RequestInfo requestInfo = AppInfoBridge.getInstance().getRequestInfo(time);
                    // This request has no payload yet; placeOrder adds payload and payload_sig
                    // once the product price is known.
                    HttpRequest request = new HttpRequest.HttpRequestBuilder().url(GooglePayConfig.getInstance().getUrl()).method(HttpRequest.HttpMethod.POST).secure(true)
                            .headers(requestInfo.getHeaders())
                            .params(requestInfo.getParams()).build();

                    // 返回 0 表示本地存在该订单
                    int status = LocalOrderChecker.check(context, purchase, purchase.getProducts().get(0), request,
                            GooglePayConfig.getInstance().getAppId(),
                            GooglePayConfig.getInstance().getServerKey(), GooglePayConfig.getInstance().getChannelKey());
                    if (status == 0) {
                        updateState(GoogleStatusCode.STATE_REPLENISH_LOCAL_ORDER_EXIST);
                    } else {
                        updateState(GoogleStatusCode.STATE_REPLENISH_LOCAL_ORDER_NOT_EXIST);
                    }

                    // Per-purchase identity headers match the ones addRequestExtras sets on the
                    // pay path, so the server gets the same fields from both paths.
                    request.getRequestInfo().addHeader("orderId", purchase.getOrderId());
                    request.getRequestInfo().addHeader("productId", purchase.getProducts().get(0));
                    request.getRequestInfo().addHeader("originalData", purchase.getOriginalJson());
                    request.getRequestInfo().addHeader("signature", purchase.getSignature());

                    // 走下单接口
                    placeOrder(purchase, request, time);

                } else {
                    // In replenish mode a successful obtain only consumes, but in pay mode
                    // obtainListener launches billing again for the product stored by pay.
                    updateState(GoogleStatusCode.STATE_REPLENISH_PROMOTIONAL_ORDER);
                    obtainPurchase(purchase, purchase.getProducts().get(0), purchase.getOriginalJson(),
                            purchase.getPurchaseToken(), purchase.getSignature(), obtainListener);
                }

                Ut.logBaseI("SsjjGoogle", getChannelName() + "-->发现有上次提交失败的订单：" + purchase.getOrderId());

            } else {
                // Purchases in any other state are logged only, with no report and no consume.
                Ut.logBaseI("SsjjGoogle", "queryInventory 商品状态异常：" + purchase.getPurchaseState() + "，order：" + purchase.getOrderId());
            }
        }
    }

    private void querySkuDetails(String productId, IQuerySkuDetailsListener callback) {
        // Unlike queryProducts, this check does tell its listener about a disconnected client, by
        // calling onFailed after a toast.
        if (!billingClient.isReady()) {
            Ut.showLogToast(context, "Google服务已经断开");
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        queryProducts(skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> skuDetailList = queryProductDetailsResult.getProductDetailsList();
                    // An OK response with a null list reports 104004 and fails the listener.
                    if (skuDetailList == null) {
                        if (callback != null) {
                            callback.onFailed();
                        }

                        ReportManager.getInstance().reportError(104004, "ProductDetails list is null");
                        return;
                    }

                    // The listener gets the first entry whose id matches exactly, even if the
                    // response holds other products.
                    for (ProductDetails details : skuDetailList) {
                        if (details != null) {
                            if (productId.equals(details.getProductId())) {
                                callback.onSuccess(details);
                                return;
                            }
                        }
                    }
                    // An OK response without the requested id is treated as a setup error: a
                    // toast, report 104004, then onFailed.
                    Ut.showLogToast(context, "查找不到productId：" + productId + "对应的商品，请检查productId是否正确！！！");
                    ReportManager.getInstance().reportError(104004, "productId not found：" + productId);

                    if (callback != null) {
                        callback.onFailed();
                    }
                } else {
                    Ut.logCommonE("SsjjGoogle", "query sku failed: code = "
                            + billingResult.getResponseCode());

                    // A FEATURE_NOT_SUPPORTED response sets STATE_NOT_SUPPORTED, which also
                    // reaches the pay callback, and reports the fixed code 104005.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        //Google Play 商店版本过低
                        Ut.logCommonE("SsjjGoogle", "Google play store's version is too low!!!");
                        updateState(GoogleStatusCode.STATE_NOT_SUPPORTED);
                        ReportManager.getInstance().reportError(104005, "query sku failed: code = " + billingResult.getResponseCode());
                    } else {
                        // Other response codes are combined; a response code of 6 gives 10400406.
                        ReportManager.getInstance().reportError(combineErrorCode(104004, billingResult.getResponseCode()),
                                "query sku failed: code = " + billingResult.getResponseCode());
                    }

                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    private void queryProducts(List<String> productIds, ProductDetailsResponseListener callback) {

        // When the client is not ready this returns without calling the listener, so the caller
        // gets no response.
        if (!billingClient.isReady()) {
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : productIds) {
            // Blank ids are dropped, and every id is queried as a one-time in-app product;
            // subscriptions are never requested.
            if (!Ut.isStringEmpty(id)) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
            }
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(
                params, callback);
    }

    private void placeOrder(Purchase purchase, HttpRequest request, String time) {
        Ut.logBaseI("SsjjGoogle", "走下单接口");
        if (purchase != null) {
            // Price details are needed before the payload can be signed, so a failed lookup leaves
            // the purchase unconfirmed and unconsumed until the next check.
            querySkuDetails(purchase.getProducts().get(0), new IQuerySkuDetailsListener() {
                @Override
                public void onSuccess(ProductDetails skuDetails) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("original_get_money", skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        jsonObject.put("original_currency_code", skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Payload and payload_sig are added here as headers on the request built in
                    // replenishOrders, using the timestamp that request was built with.
                    request.getRequestInfo().addHeader("payload", jsonObject.toString());
                    request.getRequestInfo().addHeader("payload_sig", Ut.md5(jsonObject.toString() + GooglePayConfig.getInstance().getSignKey() + time).toLowerCase());
                    sendOrderRequest(request, purchase, new ISendOrderLogListener() {
                        @Override
                        public void onSendSuccess(Purchase vPurchase) {
                            Ut.logBaseI("SsjjGoogle", "google wallet充值成功");

                            if (vPurchase != null) {
                                try {
                                    // Success is set before the consume; the no-op callback means
                                    // a failed consume changes no state and only its report is
                                    // made.
                                    updateState(GoogleStatusCode.STATE_REPLENISH_SUCCESSFUL);
                                    consumePurchase(vPurchase, new ResultCallback() {
                                        @Override
                                        public void onCallback(int code, String msg, ThirdParams subResult) {

                                        }
                                    });
                                } catch (Exception m) {
                                    m.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onSendFail(String msg) {
                            // A failed confirmation leaves the purchase unconsumed, so the next
                            // queryInventory finds it again.
                            updateState(GoogleStatusCode.STATE_REPLENISH_UNSUCCESSFUL);
                            Ut.logBaseI("SsjjGoogle", "google wallet充值失败：msg = " + msg);
                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    private void queryUnconsumedPurchases(IQueryPurchaseListener callback) {
        //查询上次未消耗掉的商品
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        // All unconsumed in-app purchases are queried, whatever product they belong to.
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A non-empty list goes to onSuccess, which is how queryInventory starts
                    // replenishment.
                    if (!list.isEmpty()) {
                        Ut.logBaseI("SsjjGoogle", "发现有上次提交失败的订单：" + list.size());
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    } else {
                        Ut.logBaseI("SsjjGoogle", "未发现上次提交失败的订单");
                    }

                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    Ut.logBaseI("SsjjGoogle", "查询未消耗商品错误");
                    if (callback != null) {
                        callback.onFailed();
                    }

                    // Query failures report 104003 combined with the response code; a response
                    // code of 2 gives 10400302.
                    ReportManager.getInstance().reportError(combineErrorCode(104003, billingResult.getResponseCode()),
                            "queryInventory query purchase error：" + billingResult.getResponseCode());
                }
            }
        });
    }

    private void checkProductPurchase(String productId, IQueryPurchaseListener callback) {
        //查询上次未消耗掉的商品
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        // Same query as queryUnconsumedPurchases, but the result is narrowed to one product id.
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!list.isEmpty()) {
                        // Purchases are checked in list order, and each product id is logged until
                        // one matches the requested id.
                        for (Purchase purchase : list) {
                            boolean isExist = false;
                            for (String pid : purchase.getProducts()) {
                                Ut.logBaseI("SsjjGoogle", "存在productId为：" + pid + "的未消耗订单");

                                if (productId.equals(pid)) {
                                    isExist = true;
                                    break;
                                }
                            }

                            // Only the first matching purchase is returned, wrapped in a
                            // one-element list, and the method returns without calling onEmpty.
                            if (isExist) {
                                if (callback != null) {
                                    List<Purchase> result = new ArrayList<>();
                                    result.add(purchase);
                                    callback.onSuccess(result);
                                }
                                return;
                            }

                        }
                    } else {
                        Ut.logBaseI("SsjjGoogle", "不存在productId与当前充值id：" + productId + "一样的未消耗订单");
                    }

                    // Reached for an empty list or when no purchase contains the product id, which
                    // makes queryProductAndLaunchBilling start a new purchase.
                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    Ut.logBaseI("SsjjGoogle", "查询未消耗商品错误");
                    if (callback != null) {
                        callback.onFailed();
                    }

                    ReportManager.getInstance().reportError(combineErrorCode(104003, billingResult.getResponseCode()),
                            "checkProductAndLaunchBilling query purchase error：：" + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Connection outcome for connectService; onFailed fires only when setup finishes with a non-OK
     * code, not on disconnect.
     */
    private interface IConnectCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Lookup result for a single product id: onSuccess receives the matching details, onFailed
     * covers every other outcome.
     */
    private interface IQuerySkuDetailsListener {
        void onSuccess(ProductDetails skuDetails);

        void onFailed();
    }

    /**
     * Server confirmation outcome; onSendSuccess receives the purchase that was sent, not one
     * parsed from the response.
     */
    private interface ISendOrderLogListener {
        void onSendSuccess(Purchase purchase);

        void onSendFail(String msg);
    }

    /**
     * Three outcomes for purchase queries: a non-empty list, nothing usable, or a failed billing
     * call.
     */
    private interface IQueryPurchaseListener {
        void onSuccess(List<Purchase> purchases);

        void onEmpty();

        void onFailed();
    }

    /**
     * Registered on the billing client in initialize, so it gets the results of every flow started
     * by launchBilling.
     */
    private class UpdatePurchaseListener implements PurchasesUpdatedListener {
        //Google支付结果回调
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            // An OK code with a null list is treated as a failure and falls through to the last
            // branch.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                updateState(GoogleStatusCode.STATE_ORDER_CLIENT_SUCCESSFUL);
                processPurchases(list);

                Ut.logBaseI("SsjjGoogle", "onPurchasesUpdated() - purchase successful");

                StringBuilder purchaseListStr = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        if (i == list.size() - 1) {
                            purchaseListStr.append(list.get(i).getOriginalJson()).append(", signature=").append(list.get(i).getSignature());
                        } else {
                            purchaseListStr.append(list.get(i).getOriginalJson()).append(", signature=").append(list.get(i).getSignature()).append("|");
                        }
                    }
                }

                FNSDKUtils.logFNCustomLogEvent(context, "pay", "google_pay_finish", "purchaseList size = " + list.size() + ", purchaseList: " + purchaseListStr);

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // A cancel sends code 2 to the callback and is also reported, as 10400301 because
                // the cancel response code is 1.
                updateState(GoogleStatusCode.STATE_ORDER_CLIENT_CANCEL);
                Ut.logBaseI("SsjjGoogle", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                // lastCancelTime is set to five seconds before now, that is, 1700000005000 ms
                // becomes 1700000000000.
                lastCancelTime = System.currentTimeMillis() - 5000;

                ReportManager.getInstance().reportError(combineErrorCode(104003, billingResult.getResponseCode()), "user cancel purchase");
            } else {
                // Every other response code reaches the callback as code 1 through
                // STATE_ORDER_CLIENT_UNSUCCESSFUL.
                updateState(GoogleStatusCode.STATE_ORDER_CLIENT_UNSUCCESSFUL);

                Ut.logBaseI("SsjjGoogle", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                ReportManager.getInstance().reportError(combineErrorCode(104003, billingResult.getResponseCode()), "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            }
        }
    }

    private void processPurchases(List<Purchase> purchases) {
        // A null or empty list does nothing, although STATE_ORDER_CLIENT_SUCCESSFUL has already
        // been sent.
        if (purchases != null && purchases.size() != 0) {
            for (Purchase purchase : purchases) {
                // Only PURCHASED entries are logged, verified and confirmed; pending entries are
                // reported as 104020 and wait for a later checkOrder.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Ut.logBaseI("SsjjGoogle", "Purchase ObfuscatedAccountId: " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    Ut.logBaseI("SsjjGoogle", "Purchase ObfuscatedProfileId: " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    Ut.logBaseI("SsjjGoogle", "Purchase OriginalJson: " + purchase.getOriginalJson());
                    Ut.logBaseI("SsjjGoogle", "Purchase Signature: " + purchase.getSignature());
                    Ut.logBaseI("SsjjGoogle", "Purchase sku: " + purchase.getProducts().get(0));
                    Ut.logBaseI("SsjjGoogle", "Purchase DeveloperPayload: " + purchase.getDeveloperPayload());
                    Ut.logBaseI("SsjjGoogle", "Purchase OrderId: " + purchase.getOrderId());
                    Ut.logBaseI("SsjjGoogle", "Purchase PurshaseToken: " + purchase.getPurchaseToken());

                    // Verification uses the public key given to initialize; nothing is sent to the
                    // server or consumed for a purchase that fails it.
                    if (SignatureVerifier.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {

                        // A purchase with a local order goes through the server path in
                        // sendPurchaseOrder; one without a local order goes through obtainPurchase
                        // and obtainListener.
                        if (hasLocalOrder(purchase.getOrderId())) {
                            updateState(GoogleStatusCode.STATE_ORDER_NORMAL_ORDER);
                            //走普通下单流程
                            sendPurchaseOrder(purchase);
                        } else {
                            //走获取道具流程
                            Ut.logBaseI("SsjjGoogle", "执行获取道具接口");
                            // Both branches call updateState, so the caller's callback sees an
                            // intermediate code 1 before the final result.
                            updateState(GoogleStatusCode.STATE_ORDER_PROMOTIONAL_ORDER);
                            obtainPurchase(purchase, purchase.getProducts().get(0), purchase.getOriginalJson(),
                                    purchase.getPurchaseToken(), purchase.getSignature(), obtainListener);
                        }

                    } else {
                        Ut.logBaseE("SsjjGoogle", "Signature verification failed for sku: " + purchase.getProducts().get(0));
                        ReportManager.getInstance().reportError(104021,
                                "Signature verification failed for purchase: " + purchase.getOriginalJson()
                                        + ", signature: " + purchase.getSignature());
                        // A signature failure returns from the method, so later purchases in the
                        // same update are not processed.
                        return;
                    }

                } else {
                    // Pending purchases are reported but not consumed; consumePurchase would skip
                    // them anyway.
                    Ut.logBaseE("SsjjGoogle", "it's pending order : " + purchase.getPurchaseState());

                    ReportManager.getInstance().reportError(104020, "it's pending order : " + purchase.getPurchaseState());
                }
            }
        }
    }

    private void sendPurchaseOrder(Purchase purchase) {
        // A failed product lookup leaves the purchase unconfirmed and unconsumed, and no final
        // state reaches the callback from this method.
        if (purchase != null) {
            querySkuDetails(purchase.getProducts().get(0), new IQuerySkuDetailsListener() {
                @Override
                public void onSuccess(ProductDetails skuDetails) {
                    // buildOrderRequest adds the signed payload and calls addRequestExtras, which
                    // reads the product stored by pay.
                    HttpRequest request = buildOrderRequest(skuDetails, purchase);

                    sendOrderRequest(request, purchase, new ISendOrderLogListener() {
                        @Override
                        public void onSendSuccess(Purchase vPurchase) {
                            Ut.logBaseI("SsjjGoogle", "google wallet充值成功");

                            if (vPurchase != null) {
                                try {
                                    // Success is sent to the callback before the consume. The
                                    // consume gets a null callback, so a pay-path purchase is not
                                    // relaunched after it.
                                    updateState(GoogleStatusCode.STATE_ORDER_SUCCESSFUL);
                                    consumePurchase(vPurchase, null);
                                } catch (Exception m) {
                                    m.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onSendFail(String msg) {
                            // A failed confirmation keeps the purchase unconsumed, so a later
                            // checkOrder can replenish it.
                            updateState(GoogleStatusCode.STATE_ORDER_UNSUCCESSFUL);

                            Ut.logBaseI("SsjjGoogle", "google wallet充值失败：msg = " + msg);
                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * The request is sent only when it carries a non-empty client_id. Otherwise the
     * listener gets a failure without any network call. Server-side failures report 104006 in pay
     * mode and 104007 in replenish mode; an HTTP failure reports 204008 in either mode.
     */
    private void sendOrderRequest(HttpRequest request, Purchase purchase, ISendOrderLogListener sendListener) {

        // client_id is read from the request params filled in from AppInfoBridge; the check also
        // guards against a null request or request info.
        if (request != null && request.getRequestInfo() != null
                && !Ut.isStringEmpty(request.getRequestInfo().getParams().get("client_id"))) {
            FNSDKUtils.logFNCustomLogEvent(context, "pay",
                    "check_order_request", "params legal");

            HttpHelper.getInstance().execute(
                    request, new HttpCallback() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            String result = response.getBody();
                            Ut.logBaseI("SsjjGoogle", "send Order result :" + result);

                            // The body is judged by ResponseParser; only its success callback
                            // counts as a confirmed order.
                            ResponseParser.parse(result, new ResponseParser.ParseCallback<String>() {
                                @Override
                                public void onSuccess(String parsedData) {
                                    if (sendListener != null) {
                                        // The listener gets the purchase passed into this method,
                                        // so the caller consumes exactly the purchase it sent.
                                        sendListener.onSendSuccess(purchase);
                                    }
                                }

                                @Override
                                public void onFailed(String msg, JSONObject json) {
                                    if (sendListener != null) {
                                        sendListener.onSendFail(msg);
                                    }

                                    // The mode is read when the response arrives, so a checkOrder
                                    // started meanwhile changes which code is reported.
                                    if ("0".equals(payMode)) {
                                        ReportManager.getInstance().reportError(104006, "send order failed:" + msg);
                                    } else {
                                        ReportManager.getInstance().reportError(104007, "replenish order failed:" + msg);
                                    }
                                }

                                @Override
                                public void onException(Exception e) {
                                    if (sendListener != null) {
                                        sendListener.onSendFail(e.getMessage());
                                    }

                                    if ("0".equals(payMode)) {
                                        ReportManager.getInstance().reportError(104006, "send order exception:" + e.getMessage());
                                    } else {
                                        ReportManager.getInstance().reportError(104007, "replenish order exception:" + e.getMessage());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(HttpError error) {
                            if (sendListener != null) {
                                sendListener.onSendFail(error.getMessage());
                            }

                            // HTTP-level failures use 204008 in both modes, separate from the
                            // 104006 and 104007 used for server-side rejections.
                            ReportManager.getInstance().reportError(204008, "send order exception:" + error.getMessage());
                        }
                    });
        } else {
            Ut.logBaseE("SsjjGoogle", "send order client_id is empty");
            // The headers are logged so the analytics event shows what the request carried without
            // a client_id.
            StringBuilder params = new StringBuilder();
            if (request != null && request.getRequestInfo() != null) {
                params.append(request.getRequestInfo().getHeaders().toString());
            }
            FNSDKUtils.logFNCustomLogEvent(context, "pay",
                    "check_order_request", "params illegal" + ":" + params.toString());

            if (sendListener != null) {
                // The listener is told synchronously here, before this method returns, unlike the
                // asynchronous network path.
                sendListener.onSendFail("send order client_id is empty");
            }
        }
    }

    private void connectService(Context context, IConnectCallback callback) {
        Ut.logCommonI("SsjjGoogle", "start connect service");
        // An uninitialized client returns without calling either callback method.
        if (billingClient == null) {
            return;
        }

        // The context is replaced on every connect, so later callbacks use the most recent one
        // passed to any entry point.
        this.context = context;

        // A ready client calls onSuccess at once on the caller's thread; otherwise the callback
        // runs later from BillingStartListener.
        if (billingClient.isReady() && callback != null) {
            callback.onSuccess();
            return;
        }
        // Each connect attempt gets its own listener holding that attempt's callback, so the right
        // caller is notified.
        billingClient.startConnection(new BillingStartListener(callback));
    }

    /**
     * Carries one caller's callback to the end of one connection attempt.
     */
    class BillingStartListener implements BillingClientStateListener {
        IConnectCallback callback;

        BillingStartListener(IConnectCallback callback) {
            this.callback = callback;
        }

        /**
         * GP服务层链接断开回调
         */
        @Override
        public void onBillingServiceDisconnected() {
            // A disconnect is only logged and the callback is not told; the next connectService
            // call reconnects because isReady then reports false.
            Ut.logBaseE("SsjjGoogle", "Billing Setup failed.");
        }


        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();

            // Only an OK setup continues the caller's flow.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Ut.logCommonI("SsjjGoogle", "Billing Setup successful. Response code: " + responseCode);

                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                // Failed setup calls onFailed, which pay and checkOrder ignore and the query
                // methods turn into code 1.
                Ut.logBaseE("SsjjGoogle", "Google connect init Failed:" + responseCode);

                if (callback != null) {
                    callback.onFailed();
                }

                // A response code of 3 gives 10400303.
                ReportManager.getInstance().reportError(combineErrorCode(104003, billingResult.getResponseCode()),
                        "Google connect init Failed:" + responseCode);
            }

        }
    }

    /**
     * 拼接错误码：customCode 非负时为 baseCode + "0" + customCode，
     * 负数时为 baseCode + "9" + |customCode|，解析失败时返回 baseCode
     */
    private int combineErrorCode(int baseCode, int customCode) {
        // The base code is kept whenever parsing fails.
        int errorCode = baseCode;
        try {
            // With base 104003 and code 7 the string is "10400307", giving 10400307; code 1000
            // gives "10400301000", above the int limit of 2147483647, so parsing throws and 104003
            // is returned.
            if (customCode >= 0) {
                errorCode = Integer.parseInt(baseCode + "0" + customCode);
            } else {
                // With base 104011 and code -1 the string is "10401191", giving 10401191.
                errorCode = Integer.parseInt(baseCode + "9" + Math.abs(customCode));
            }
        } catch (Exception e) {
        }

        // The result is always either the combined code or the unchanged base code.
        return errorCode;
    }
}
