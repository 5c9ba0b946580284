/*
 * Runs a Huawei in-app purchase in three stages: pay() hands the product to the SDK factory, and
 * the listener installed by setPayListener() receives the purchase result. That listener then has
 * the merchant server at orderUrl verify the purchase before asking the factory to consume it. The
 * caller's ResultCallback gets code 0 only after both server verification and consumption succeed.
 * setOrderUrl() and setPayListener() should be called before pay(), since pay() passes no callback
 * of its own and orderUrl is read only when a purchase result arrives.
 */
package com.welvaren.third.huawei.core;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkCallback;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkFactory;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkParams;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkProduct;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkType;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.PurchaseInfo;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.IPurchase;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.appinfo.AppInfoBridge;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;
import com.welvaren.utils.http.core.error.HttpError;

import java.util.Map;

import org.json.JSONObject;

public class HuaWeiPurchaseImpl implements IPurchase {
    private String orderUrl = "";

	public void setOrderUrl(String orderUrl){
		this.orderUrl = orderUrl;
	}


    public boolean invoke(String feature, ThirdParams data, ResultCallback callback) {
        return false;
    }

    @Override
    public boolean hasLib() {
        return false;
    }

    @Override
    public boolean init(Context context, ThirdParams data, ResultCallback callback) {
        return false;
    }



    public void setPayListener(final Context context,final ResultCallback callback) {
		// The context is cast to Activity, so passing any other Context throws ClassCastException
		// here at registration.
		FNThirdSdkFactory.getInstance().setPayListener((Activity) context, FNThirdSdkType.HUAWEI, new FNThirdSdkParams(), new FNThirdSdkCallback() {
			@Override
			public void onCallback(int code, String msg, FNThirdSdkParams data) {
				// Code 0 means paid and starts verification, code 1 is forwarded as a failure, and
				// any other code is passed through unchanged with its message; a code 0 with null
				// data produces no callback at all.
				if(code==0){
					Ut.logCommonI("HuaWeiPurchaseImpl","华为充值成功");
					if(data!=null){
						try {
							/**服务端验签数据*/
							final String inAppPurchaseData=data.get("inAppPurchaseData");
							final String purchaseToken=data.get("purchaseToken");
							String productId=data.get("productId");
							String developerPayload=data.get("developerPayload");

							Ut.logCommonI("HuaWeiPurchaseImpl", "inAppPurchaseData："+inAppPurchaseData);

							/**向商户服务端验签*/
							RequestInfo info = AppInfoBridge.getInstance().getRequestInfo("");
							// The request starts from the shared request info's headers and
							// params, then adds the product id, purchase data and token for
							// server-side signature checking; fields packed into developerPayload
							// are added afterwards by addRequestParams.
							HttpRequest request=new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
									.url(orderUrl).headers(info.getHeaders()).params(info.getParams()).param("product_id",productId)
									.param("inAppPurchaseData",inAppPurchaseData).param("purchaseToken",purchaseToken).build();
							addRequestParams(request, developerPayload);
							HttpHelper.getInstance().execute(request, new HttpCallback() {
								@Override
								public void onSuccess(HttpResponse response) {
									if(response != null){
										ResponseParser.parse(response.getBody(), new ResponseParser.ParseCallback() {
											@Override
											public void onSuccess(Object obj) {
												// The parsed server response, cast to String,
												// becomes the message of the final success callback
												// once consumption succeeds.
												consumeProduct((String) obj);
											}

											@Override
											public void onFailed(String s, JSONObject jsonObject) {
												if(callback != null) callback.onCallback(1,s,null);
											}

											@Override
											public void onException(Exception e) {
												if(callback != null) callback.onCallback(1,"request exception: " + e.getMessage(),null);
											}

											public void consumeProduct(final String msg){
												/**完成商户服务端的验签和订单发放后,开始商品的消耗*/
												Ut.logCommonI("HuaWeiPurchaseImpl", "服务端发货成功，开始消耗商品");
												FNThirdSdkParams param=new FNThirdSdkParams();

												param.add("inAppPurchaseData",inAppPurchaseData);

												// Consumption is invoked by feature name with only
												// the original purchase data; on a non-zero code
												// only an error is logged and the caller's callback
												// is never called.
												FNThirdSdkFactory.getInstance().invoke((Activity) context,"HwHuaweiConsumePurchase", FNThirdSdkType.HUAWEI, param,new FNThirdSdkCallback() {
													@Override
													public void onCallback(int code, String consumeMsg, FNThirdSdkParams data) {
														if(code==0){
															Ut.logCommonI("HuaWeiPurchaseImpl","消耗商品成功");
															if (callback != null){
																callback.onCallback(0, msg, null);
															}
														}else{
															Ut.logCommonE("HuaWeiPurchaseImpl","消耗商品失败");
														}
													}
												});
											}
										});
									}else{
										if(callback != null) callback.onCallback(1,"request result is empty",null);
									}
								}

								@Override
								public void onFailure(HttpError httpError) {
									if(callback != null) callback.onCallback(1,httpError.getMessage(),null);
								}
							});
						} catch (Exception e) {
							if (callback != null){
								callback.onCallback(1, e.getMessage(),null);
							}
						}
					}
				}else if(code==1){
					if (callback != null){
						callback.onCallback(1, msg, new ThirdParams());
					}
				}else{
					Ut.logCommonI("HuaWeiPurchaseImpl", "其他code："+code);
					if (callback != null){
						callback.onCallback(code, msg, new ThirdParams());
					}
				}
			}
		});
    }

    /**
     * Copies the purchase fields into an FNThirdSdkProduct and starts payment with a null
     * callback, so in this class the outcome reaches callers only through the listener registered
     * by setPayListener().
     */
    public void pay(Context context,PurchaseInfo purchaseInfo) {
    	FNThirdSdkProduct prdoct=new FNThirdSdkProduct();
    	prdoct.productId=purchaseInfo.getProductId();
    	prdoct.token=purchaseInfo.getToken();
    	prdoct.uid=purchaseInfo.getUid();
    	prdoct.roleId=purchaseInfo.getRoleId();
    	prdoct.serverId=purchaseInfo.getServerId();
    	prdoct.callbackInfo=purchaseInfo.getCallbackInfo();
		FNThirdSdkFactory.getInstance().pay((Activity) context, FNThirdSdkType.HUAWEI, prdoct, new FNThirdSdkParams(), null);
    }



	/**
	 * Reads packed fields from developerPayload: after splitting on "__", each segment's last
	 * character tags the next segment, whose own last character is dropped before use, except the
	 * final callback_info segment, which is used whole. Example: "t__abcu__42r__7s__3c__info"
	 * gives header Authorization "OAuth abc", uid 42, role_id 7, server_id and serverId 3, and
	 * callback_info info.
	 */
	private void addRequestParams(HttpRequest request, String request_str){
		if(!Ut.isStringEmpty(request_str) && request_str.contains("__")){
			String[] tmp = request_str.split("__");

			// len counts the segments after the first, so each len check below guarantees that the
			// segment it reads exists.
			int len = tmp.length - 1;
			if(len >= 1 && tmp[0].endsWith("t")){	//token
				Map headers = request.getHeaders();
				headers.put("Authorization", "OAuth " + tmp[1].substring(0, tmp[1].length() - 1));
				Ut.logCommonI("HuaWeiPurchaseImpl","token = ***");
			}
			// Each field is checked on its own, so a missing tag skips just that field while later
			// fields still apply.
			if(len >= 2 && tmp[1].endsWith("u")){  //uid
				request.getParams().put("uid", tmp[2].substring(0, tmp[2].length() - 1));
				Ut.logCommonI("HuaWeiPurchaseImpl","uid = " + tmp[2].substring(0, tmp[2].length() - 1));
			}
			if(len >= 3 && tmp[2].endsWith("r")){
				request.getParams().put("role_id", tmp[3].substring(0, tmp[3].length() - 1));
				Ut.logCommonI("HuaWeiPurchaseImpl","role_id = " + tmp[3].substring(0, tmp[3].length() - 1));
			}
			if(len >= 4 && tmp[3].endsWith("s")){
				request.getParams().put("server_id", tmp[4].substring(0, tmp[4].length() - 1));
				request.getParams().put("serverId", tmp[4].substring(0, tmp[4].length() - 1));
				Ut.logCommonI("HuaWeiPurchaseImpl","server_id = " + tmp[4].substring(0, tmp[4].length() - 1));
			}
			if(len >= 5 && tmp[4].endsWith("c")){
				request.getParams().put("callback_info", tmp[5]);
				Ut.logCommonI("HuaWeiPurchaseImpl","callback_info = " + tmp[5]);
			}

		}
	}
}
