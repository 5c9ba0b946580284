/*
 * Connects OneStore purchases made through FNThirdSdkFactory to a server order request. pay only
 * starts a purchase from PurchaseInfo fields, and results arrive through the listener installed by
 * setPayListener. On a successful purchase that listener posts the purchase data to the URL given
 * to setOrderUrl. It adds fields split out of the callbackInfo payload, then tells both the SDK's
 * consume listener and the caller's callback the outcome. The consume listener gets code 0 only
 * when the server accepts the order, and 1 for any HTTP, parse or network failure. init, hasLib
 * and invoke always return false.
 */
package com.welvaren.third.onestore.core;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkCallback;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkFactory;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkParams;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkProduct;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkType;
import com.welvaren.third.base.interfaces.IPurchase;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.PurchaseInfo;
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

public class OneStorePurchaseImpl implements IPurchase {

    private static final String TAG = "OneStorePurchaseImpl";
    /**
     * Created by the first setPayListener call and reused afterwards; the anonymous class captured
     * that first call's ResultCallback, so later calls with another callback still report to the
     * first one.
     */
    private FNThirdSdkCallback mCallback;
    /**
     * Empty until setOrderUrl is called; each request uses whatever value is set when a purchase
     * result arrives.
     */
    private String mOrderUrl = "";

    @Override
    public boolean init(Context context, ThirdParams initInfo, ResultCallback callback) {
        return false;
    }

    /**
     * context must be an Activity because of the cast below; no listener is passed to the factory,
     * so outcomes come only through the listener set by setPayListener.
     */
    public void pay(Context context, PurchaseInfo info) {
        // 构造参数
        FNThirdSdkProduct product = new FNThirdSdkProduct();
        product.productId = info.getProductId();
        product.token = info.getToken();
        product.uid = info.getUid();
        product.roleId = info.getRoleId();
        product.serverId = info.getServerId();
        product.callbackInfo = info.getCallbackInfo();

        FNThirdSdkParams params = new FNThirdSdkParams();

        FNThirdSdkFactory.getInstance().pay((Activity) context, FNThirdSdkType.ONESTORE, product, params, null);
    }

    public void setPayListener(Activity activity, final ResultCallback callback) {
        // The null check makes the listener a single instance per object, built once and
        // registered again on each call.
        if (mCallback == null) {
            mCallback = new FNThirdSdkCallback() {
                public void onCallback(int code, String msg, FNThirdSdkParams result) {
                    // Code 0 is a completed purchase. A pay_type of "1" logs the normal purchase
                    // path and any other value logs the reissue path, and both then send the same
                    // server request.
                    if (code == 0) {
                        if ("1".equals(result.get("pay_type"))) {
                            Ut.logBaseI(TAG, "oneStore充值成功流程");
                        } else {
                            Ut.logBaseI(TAG, "oneStore补单流程");
                        }
                        String productId = result.get("productId");
                        String token = result.get("purchase_token");
                        String signature = result.get("signature");
                        String purchaseData = result.get("original_data");
                        String callbackInfo = result.get("callbackInfo");
                        String purchaseTime = result.get("purchase_time");
                        // The consume listener is optional; when the result carries none, only the
                        // caller's callback is notified. A non-null object of another type would
                        // throw ClassCastException here.
                        final FNThirdSdkParams.TransformCallback callbackConsumer = result.getObj("consume_listener") != null ? (FNThirdSdkParams.TransformCallback) result.getObj("consume_listener") : null;
                        RequestInfo requestInfo = AppInfoBridge.getInstance().getDefaultRequestInfo();
                        // The default request info supplies the base headers and params, and the
                        // four purchase fields are added as POST params.
                        HttpRequest request = (new HttpRequest.HttpRequestBuilder())
                                .method(HttpRequest.HttpMethod.POST).url(mOrderUrl)
                                .headers(requestInfo.getHeaders()).params(requestInfo.getParams())
                                .param("originalData", purchaseData)
                                .param("purchaseToken", token)
                                .param("product_id", productId)
                                .param("signature", signature)
                                .build();
                        //解析DevelopmentPayload
                        parseDevelopmentPayload(request, callbackInfo);
                        // parseDevelopmentPayload has already changed this request's params and
                        // headers in place, so it must run before execute.
                        HttpHelper.getInstance().execute(request, new HttpCallback() {
                            public void onSuccess(HttpResponse response) {
                                // Failure is checked in two layers. A non-successful HTTP status
                                // reports "pay failed: http <code>", and a successful status still
                                // goes through ResponseParser, whose onFailed reports the server's
                                // code.
                                if (response.isSuccessful()) {
                                    ResponseParser.parse(response.getBody(), new ResponseParser.ParseCallback<String>() {
                                        public void onSuccess(String jsonObject) {
                                            Ut.logBaseI(TAG, "下单成功，进行消费");
                                            // In each outcome branch the consume listener is
                                            // notified first and then the caller's callback, each
                                            // at most once.
                                            if (callbackConsumer != null) {
                                                callbackConsumer.onCallback(0, "pay suc", new FNThirdSdkParams());
                                            }

                                            if (callback != null) {
                                                callback.onCallback(0, "pay suc", new ThirdParams());
                                            }
                                        }

                                        public void onFailed(String code, JSONObject jsonObject) {
                                            Ut.logBaseE(TAG, "下单失败，不进行消费");
                                            if (callbackConsumer != null) {
                                                callbackConsumer.onCallback(1, "pay failed: " + code, new FNThirdSdkParams());
                                            }

                                            if (callback != null) {
                                                callback.onCallback(1, "pay failed: " + code, new ThirdParams());
                                            }

                                        }

                                        public void onException(Exception exception) {
                                            Ut.logBaseException(TAG, exception);
                                            if (callbackConsumer != null) {
                                                // The consume listener gets a fixed message, while
                                                // the caller's message also carries the exception's
                                                // message.
                                                callbackConsumer.onCallback(1, "pay exception", new FNThirdSdkParams());
                                            }
                                            if (callback != null) {
                                                callback.onCallback(1, "pay exception: " + exception.getMessage(), new ThirdParams());
                                            }
                                        }
                                    });
                                } else {
                                    Ut.logBaseE(TAG, "下单失败，不进行消费");
                                    if (callbackConsumer != null) {
                                        callbackConsumer.onCallback(1, "pay failed: http " + response.getCode(), new FNThirdSdkParams());
                                    }
                                    if (callback != null) {
                                        callback.onCallback(1, "pay failed: http " + response.getCode(), new ThirdParams());
                                    }
                                }
                            }

                            public void onFailure(HttpError error) {
                                // A network error is treated like a rejected order: the consume
                                // listener gets code 1.
                                Ut.logBaseE(TAG, "下单失败，网络错误,不进行消费");
                                if (callbackConsumer != null) {
                                    callbackConsumer.onCallback(1, "pay internet error", new FNThirdSdkParams());
                                }

                                if (callback != null) {
                                    callback.onCallback(1, "pay internet error: " + error.getMessage(), new ThirdParams());
                                }
                            }
                        });
                    } else if (code == 1) {
                        // SDK code 1 is forwarded with the SDK's message, and no server request is
                        // made.
                        if (callback != null) {
                            callback.onCallback(1, msg, new ThirdParams());
                        }
                    } else {
                        // Any other code is passed through unchanged, with its message and an
                        // empty ThirdParams.
                        Ut.logCommonI(TAG, "其他code：" + code);
                        if (callback != null) {
                            callback.onCallback(code, msg, new ThirdParams());
                        }
                    }
                }
            };
        }

        // Runs on every call, even when the listener already existed, so each call registers it
        // again for the given activity.
        FNThirdSdkFactory.getInstance().setPayListener(activity, FNThirdSdkType.ONESTORE, new FNThirdSdkParams(), mCallback);
    }

    @Override
    public boolean hasLib() {
        // Always reports the library as absent, whatever is on the classpath.
        return false;
    }

    public boolean invoke(String operator, ThirdParams params, ResultCallback callback) {
        return false;
    }

    /**
     * Splits the payload on the marker _SSJJ_ and ignores the first piece. Pieces 1 to 4 become
     * callback_info, an "OAuth" Authorization header, server_id and role_id, and extra pieces are
     * ignored. For example "x_SSJJ_cb_SSJJ_tok_SSJJ_s1_SSJJ_r9" gives callback_info=cb,
     * Authorization "OAuth tok", server_id=s1 and role_id=r9. String.split drops trailing empty
     * pieces, so "x_SSJJ_cb_SSJJ_" sets only callback_info.
     */
    private void parseDevelopmentPayload(HttpRequest request, String developmentPayload) {
        if (developmentPayload != null && developmentPayload.contains("_SSJJ_")) {
            String[] strs = developmentPayload.split("_SSJJ_");
            for (int i = 1; i < strs.length; ++i) {
                switch (i) {
                    case 1:
                        request.getParams().put("callback_info", strs[i]);
                        break;
                    case 2:
                        request.getHeaders().put("Authorization", "OAuth " + strs[i]);
                        break;
                    case 3:
                        request.getParams().put("server_id", strs[i]);
                        break;
                    case 4:
                        request.getParams().put("role_id", strs[i]);
                }
            }
        } else {
            // For a null payload, or one without the marker, callback_info is sent as an empty
            // string and no Authorization header is added.
            Ut.logBaseI("developmentpayload为空,使用当前参数");
            request.getParams().put("callback_info", "");
        }
    }

    /**
     * Must be called before purchase results arrive, or the order request goes to an empty URL.
     */
    public void setOrderUrl(String url) {
        mOrderUrl = url;
    }
}
