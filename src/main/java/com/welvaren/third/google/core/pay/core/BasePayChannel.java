package com.welvaren.third.google.core.pay.core;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.google.core.pay.GooglePayConfig;
import com.welvaren.third.google.core.pay.core.model.GooglePayProduct;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.appinfo.AppInfoBridge;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

import java.util.List;

/**
 * A Google pay channel: the order being paid, where its states go, and the server calls shared by
 * the billing versions.
 */
public abstract class BasePayChannel {
    /** lastCancelTime is set 5 s before the cancel, so a new order is refused for 1 s after it. */
    private static final long BUSY_MILLIS = 6000;

    protected Context context;
    protected String publicKey;
    protected GooglePayProduct product;
    protected ResultCallback callback;
    protected long lastCancelTime;

    public abstract void initialize(Context context, String key);

    public abstract void pay(Context context, GooglePayProduct product, ResultCallback callback);

    public abstract void checkOrder(Context context);

    public abstract void queryProductInfos(Context context, List<String> productIds, ResultCallback callback);

    public abstract void queryBillingCountry(Context context, ResultCallback callback);

    public abstract void release();

    protected boolean isBusy() {
        return System.currentTimeMillis() - lastCancelTime < BUSY_MILLIS;
    }

    /** A purchase of an order placed in the game has a Google order id; a promotion code has none. */
    protected boolean hasLocalOrder(String googleOrderId) {
        return !Ut.isStringEmpty(googleOrderId);
    }

    protected String getChannelName() {
        return "google";
    }

    /** Asks the server to grant the item of a purchase that no order of the game placed. */
    protected void obtainPurchase(final Purchase purchase, String productId, String originalJson, String purchaseToken,
                                  String signature, final ObtainListener listener) {
        RequestInfo info = AppInfoBridge.getInstance().getDefaultRequestInfo();
        HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
                .url(GooglePayConfig.getInstance().getObtainUrl())
                .headers(info.getHeaders()).params(info.getParams())
                .param("product_id", productId).param("originalData", originalJson)
                .param("purchaseToken", purchaseToken).param("signature", signature).build();
        HttpHelper.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                ResponseParser.parse(response.getBody(), new ResponseParser.ParseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        listener.obtainSuc(purchase);
                    }

                    @Override
                    public void onFailed(String msg, JSONObject result) {
                        listener.obtainFailed(msg);
                    }

                    @Override
                    public void onException(Exception e) {
                        listener.obtainFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                listener.obtainFailed(error.getMessage());
            }
        });
    }
}
