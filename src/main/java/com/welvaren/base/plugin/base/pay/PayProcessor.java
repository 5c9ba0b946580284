/*
 * Routes a purchase request from the game to a payment channel and reports one result back to the
 * game's listener. pay drops taps that come too fast and rejects null trade info. It fills blank
 * role and server fields from AppInfo and stops in review mode. For a logged-in user it runs the
 * login limit check, then realPay, which starts an integrity check and chooses between direct
 * third-party pay, the choice dialog, third-party only, or officialPay. officialPay uses the first
 * store the SDK factory supports and falls back to the Google entry; the Huawei, OneStore and
 * Google listeners are wrapped by gameCallback. mContext is set by init, read by pay and onStart,
 * and nulled by release.
 */
package com.welvaren.base.plugin.base.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkFactory;
import com.lanvelor.common.thrid_sdk_factory.FNThirdSdkType;
import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.event.EventConstants;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.limit.LoginLimitChecker;
import com.welvaren.base.plugin.base.pay.third.ThirdPayManager;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.PurchaseInfo;
import com.welvaren.third.amazon.AmazonEntry;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.catappult.CatappultEntry;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.google.core.pay.core.model.GooglePayProduct;
import com.welvaren.third.google.core.pay.core.GoogleStatusCode;
import com.welvaren.third.huawei.HuaWeiEntry;
import com.welvaren.third.onestore.OneStoreEntry;
import com.welvaren.third.rustore.RuStoreEntry;
import com.welvaren.third.samsung.SamsungEntry;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;
import com.welvaren.utils.http.core.error.HttpError;

import org.json.JSONObject;

/**
 * 充值相关处理
 */
public class PayProcessor extends PayBase {
    /**
     * Set by init and nulled by release; pay hands this field, not its own context argument, to
     * the login limit check, and onStart uses it to check orders.
     */
    protected Context mContext;
    /**
     * Uptime in milliseconds of the last accepted pay tap, from SystemClock.elapsedRealtime; it
     * starts at 0, so the first tap is measured against boot time.
     */
    private long mLastClickTime = 0;
    /**
     * Listener of the latest realPay call; gameCallback copies its current value into each wrapper
     * it builds, so a later realPay does not change where an earlier wrapper reports.
     */
    private SsjjPurchaseCallBackListener mListener;

    @Override
    public void init(Context context) {
        mContext = context;
        //初始化第三方支付
        ThirdPayManager.initialize(context);
    }

    @Override
    public void getThirdPayServerConfig(Context context) {
        ThirdPayManager.loadServerConfig(context);
    }

    /**
     * 是否开启官方充值
     *
     * @return true:开启 false:不开启
     */
    @Override
    public boolean isShowOfficialPay() {
        return ThirdPayManager.isOfficialPayEnabled();
    }

    /**
     * 是否开启第三方充值
     *
     * @return true:开启 false:不开启
     */
    @Override
    public boolean isShowThirdPay() {
        // Pure mode or review mode hides third-party pay whatever ThirdPayManager reports.
        if (WelvarenLocalConfig.sIsUsePureMode || WelvarenLocalConfig.sIsOpenExamineMode){
            return false;
        }else{
            return ThirdPayManager.isThirdPayEnabled();
        }
    }


    /**
     * 充值入口
     *
     * @param context  上下文
     * @param tradeInfo 充值信息
     * @param listener 应用侧充值回调
     */
    @Override
    public void pay(final Context context, final WelvarenTradeInfo tradeInfo, final SsjjPurchaseCallBackListener listener) {
        // The checkout event is logged before the debounce, so a rejected double tap still logs an
        // event.
        SdkManager.getInstance().logEvent(context, EventConstants.sCheckoutEvent);
        // Taps under one second apart are dropped with no callback to the listener.
        if (!isFastDoubleClick()) {
            if (!checkPayParamLegal(tradeInfo)) {
                Ut.logBaseE("传入参数不合法");
                return;
            }
            // This writes into the caller's tradeInfo, and it runs before the review-mode check.
            initDefaultPayValue(tradeInfo);
            if(WelvarenLocalConfig.sIsOpenExamineMode){
                Ut.logBaseI("开启审核模式，禁止充值");
                return;
            }
            // When no user is logged in nothing else happens and the listener is never called.
            if(SdkManager.getInstance().isLogin()){
                // onNormal and onWarm both go on to realPay; onLimit only logs, so the game gets
                // no result for a blocked account.
                LoginLimitChecker.checkLimit(mContext, LoginLimitChecker.LoginScene.PAY, new LoginLimitChecker.LimitCallback() {
                    @Override
                    public void onNormal() {
                        realPay(context,tradeInfo,listener);
                    }

                    @Override
                    public void onWarm() {
                        Ut.logBaseI("退款充值警告，允许充值");
                        realPay(context,tradeInfo,listener);
                    }

                    @Override
                    public void onLimit(LoginLimitChecker.LimitInfo limitInfo,String limitTime) {
                        if(limitInfo != null){
                            Ut.logBaseE("账号已经被封禁，禁止充值，uid:"+limitInfo.uid);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void realPay(final Context context, final WelvarenTradeInfo tradeInfo, final SsjjPurchaseCallBackListener listener) {
        if (tradeInfo != null && context != null) {
            // This must come before any store call, because gameCallback reads mListener at the
            // moment each wrapper is built.
            mListener = listener;

            //FirebaseAppCheck
            doFirebaseAppCheck(context);

            int localLevel = ThirdPayManager.getLocalLevel();
            // With a configured level of 10, a roleLevel of "12" gives true and "8" gives false; a
            // negative level lets every role through.
            boolean localCanShowThird = isCanShowThirdByLevel(tradeInfo, localLevel);

            if(isShowThirdPay()){
                // Direct mode skips both the level check and the choice dialog.
                if(ThirdPayManager.isDirectThirdPay()){
                    Ut.logBaseI("直接开启第三方充值");
                    ThirdPayManager.payWithThird(context,tradeInfo);
                }else{
                    // The dialog or third-party-only path needs both the server switch and the
                    // role level; a role below the level falls back to official pay.
                    if (localCanShowThird) {
                        if(isShowOfficialPay()){
                            Ut.logBaseI("开启官方+第三方充值");
                            showSelectPayWayDialog(context, tradeInfo);
                        }else{
                            Ut.logBaseI("不开启官方充值，仅开启第三方充值");
                            ThirdPayManager.payWithThird(context,tradeInfo);
                        }

                    } else {
                        Ut.logBaseI("不开启第三方充值，当前等级:" + tradeInfo.roleLevel + "，小于后台配置等级：" + localLevel);
                        if(isShowOfficialPay()){
                            Ut.logBaseI("仅开启官方充值");
                            // An exception from officialPay is only logged, and the listener is
                            // not told.
                            try {
                                officialPay(context, tradeInfo);
                            } catch (Exception e) {
                                Ut.logBaseException(e);
                            }
                        }else{
                            Ut.logBaseI("不开启充值功能");
                        }
                    }
                }
            }else{
                Ut.logBaseI("不开启第三方充值,后台控制："+isShowThirdPay());
                if(isShowOfficialPay()){
                    Ut.logBaseI("仅开启官方充值");
                    try {
                        officialPay(context, tradeInfo);
                    } catch (Exception e) {
                        Ut.logBaseException(e);
                    }
                }else{
                    Ut.logBaseI("不开启充值功能");
                }
            }
        } else {
            Ut.logBaseE("传入充值接口参数错误");
        }
    }

    /**
     * 为空的角色、服务器参数使用已记录的默认值
     * @param tradeInfo 充值信息
     */
    private void initDefaultPayValue(WelvarenTradeInfo tradeInfo){
        // Each blank field is filled on its own; if roleId is "" and serverId is "s1", only roleId
        // is replaced from AppInfo.
        if(Ut.isStringEmpty(tradeInfo.roleId)){
            tradeInfo.roleId = AppInfo.getInstance().getRoleId();
        }

        if(Ut.isStringEmpty(tradeInfo.roleLevel)){
            tradeInfo.roleLevel = AppInfo.getInstance().getRoleLevel();
        }

        if(Ut.isStringEmpty(tradeInfo.serverId)){
            tradeInfo.serverId = AppInfo.getInstance().getServerId();
        }
    }

    /**
     * 获取本地配置的第三方充值开启等级
     * @param context 上下文
     * @return 本地配置的第三方充值开启等级
     */
    private int getLocalOpenThirdPayLevelConfig(Context context){
        // Returns 0 when the metadata bundle or key is missing or the value is not numeric. For
        // example, "level_5" becomes 5, "7" stays 7, and "abc" throws NumberFormatException, which
        // is caught, leaving 0.
        int localOpenThirdPayLevel=0;
        try {
            String localConfigLevel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.welvaren.level");
            if(localConfigLevel == null){
                localConfigLevel = "0";
            }
            //将"level_"替换为""，允许换成"1"直接用数字，也允许换成level_1用这种规整的写法
            localConfigLevel = localConfigLevel.replace("level_", "");
            localOpenThirdPayLevel = Integer.parseInt(localConfigLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localOpenThirdPayLevel;
    }

    private boolean isCanShowThirdByLevel(WelvarenTradeInfo tradeInfo,int localOpenThirdPayLevel){
        // A negative threshold turns the gate off. A null or non-numeric roleLevel makes parseInt
        // throw, which gives false. A threshold of 0 with roleLevel "0" passes.
        if(localOpenThirdPayLevel < 0){
            return true;
        }else{
            try{
                if(Integer.parseInt(tradeInfo.roleLevel) >= localOpenThirdPayLevel){
                    return true;
                }
            }catch(Exception e){

            }
        }
        return false;
    }

    @Override
    public void setEnterGame(boolean enterGame) {
        GoogleEntry.getInstance().setEnterGame(enterGame);
    }

    @Override
    public void checkOrder(Context context) {
        // The Google entry keeps these session values as state, so they are refreshed here before
        // it checks orders.
        GoogleEntry.getInstance().setCommonParams(AppInfo.getInstance().getCommonHttpRequestInfo(""));
        GoogleEntry.getInstance().setUid(SdkManager.getInstance().getUserInfo().suid);
        GoogleEntry.getInstance().setServerId(AppInfo.getInstance().getServerId());
        GoogleEntry.getInstance().setAccessToken(SdkManager.getInstance().getUserInfo().access_token);
        GoogleEntry.getInstance().checkOrder(context);
    }

    /**
     * 官方充值实现
     */
    @Override
    public void officialPay(final Context context, final WelvarenTradeInfo tradeInfo) {
        // The order of these checks sets the priority, and the first supported store wins; Google
        // is used only when none of the six is supported.
        if (FNThirdSdkFactory.getInstance().isSupportPay(FNThirdSdkType.HUAWEI)){//华为支付
            Ut.logBaseI("进行华为支付");
            huaWeiPay(context,tradeInfo);
        }else if(FNThirdSdkFactory.getInstance().isSupportPay(FNThirdSdkType.ONESTORE)){//onestore支付
            Ut.logBaseI("进行onestore支付");
            oneStorePay(context,tradeInfo);
        }else if(FNThirdSdkFactory.getInstance().isSupportPay(FNThirdSdkType.SAMSUNG)){//三星支付
            Ut.logBaseI("进行三星支付");
            samsungPay(context,tradeInfo);
        }else if(FNThirdSdkFactory.getInstance().isSupportPay(FNThirdSdkType.AMAZON)){//亚马逊支付
            Ut.logBaseI("进行亚马逊支付");
            amazonPay(context,tradeInfo);
        }else if(FNThirdSdkFactory.getInstance().isSupportPay(FNThirdSdkType.CATAPPULT)){//Catappult支付
            Ut.logBaseI("进行Catappult支付");
            catappultPay(context,tradeInfo);
        }else if(FNThirdSdkFactory.getInstance().isSupportPay(FNThirdSdkType.RUSTORE)){//ru支付
            Ut.logBaseI("进行RuStore支付");
            ruStorePay(context,tradeInfo);
        }
        else{//普通渠道进入谷歌充值
            GoogleEntry.getInstance().setCommonParams(AppInfo.getInstance().getCommonHttpRequestInfo(""));
            GoogleEntry.getInstance().setUid(SdkManager.getInstance().getUserInfo().suid);
            // The entry's server id falls back to AppInfo when tradeInfo has none, while the
            // product below takes tradeInfo.serverId as it is.
            GoogleEntry.getInstance().setServerId(Ut.isStringEmpty(tradeInfo.serverId)?AppInfo.getInstance().getServerId():tradeInfo.serverId);
            GoogleEntry.getInstance().setAccessToken(SdkManager.getInstance().getUserInfo().access_token);

            GooglePayProduct googlePayProduct = new GooglePayProduct(tradeInfo.sku,
                    tradeInfo.serverId,
                    SdkManager.getInstance().getUserInfo().suid,
                    tradeInfo.roleId,
                    tradeInfo.roleLevel,
                    SdkManager.getInstance().getUserInfo().access_token,
                    AppInfo.getInstance().getDid(),
                    tradeInfo.callbackInfo
            );
            // The wrapper is built before pay starts, so it holds the listener set by realPay.
            final ResultCallback game = gameCallback();
            GoogleEntry.getInstance().pay(context, googlePayProduct, new ResultCallback() {
                @Override
                public void onCallback(int status, String msg, ThirdParams result) {
                    // Every status is first passed to the game wrapper, which applies its own
                    // filtering; the toasts below only add user feedback.
                    game.onCallback(status, msg, result);
                    // The toasts show only for status 1 and only for these two Google state codes.
                    if(status == 1 && result != null){
                        String state = result.getString("code");
                        if (GoogleStatusCode.STATE_REPLENISH_UN_CONSUME_ORDER_EXIST.getCode().equals(state)) {
                            Ut.toastMsg(context, BaseLanguageUtils.getValue("上一筆訂單正在儲值中，請稍後重試，如有疑問請聯繫客服"));
                        } else if (GoogleStatusCode.STATE_NOT_SUPPORTED.getCode().equals(state)) {
                            Ut.toastMsg(context, BaseLanguageUtils.getValue("谷歌商店版本過低，請更新至最新版本"));
                        }
                    }
                }
            });
        }

    }

    /**
     * 显示充值方式界面
     */
    @Override
    protected void showSelectPayWayDialog(Context context, final WelvarenTradeInfo tradeInfo) {
        ThirdPayManager.showSelectDialog(context,tradeInfo);
    }

    /**
     * 检查谷歌可能需要二次处理的订单
     */
    @Override
    public void onStart() {
        // This reads mContext, so it depends on init having run and release not yet having cleared
        // the field.
        GoogleEntry.getInstance().checkOrder(mContext);
    }

    /**
     * 主要用于释放处理
     */
    @Override
    public void release() {
        // Both payment layers release their resources before the context is dropped.
        GoogleEntry.getInstance().purchaseRelease();
        ThirdPayManager.release();

        mContext = null;
    }

    /**
     * The parameter hides the mContext field, so the context passed by realPay is the one used.
     */
    private void doFirebaseAppCheck(Context mContext){
        try{
            GoogleEntry.getInstance().getIntegrityToken(mContext, new ResultCallback() {
                @Override
                public void onCallback(int code, String msg, ThirdParams result) {
                    String tokenValue = "";
                    // A code of 0 means a token came back; on any other code the request is still
                    // sent, with an empty token.
                    if (code == 0){
                        Ut.logBaseI("获取integrityToken成功");
                        tokenValue = result.getString("google_integrity_token");
                    }else{
                        Ut.logBaseE("获取integrityToken失败");
                    }

                    // The POST carries the common headers and params plus the token, so the server
                    // sees the same identity fields as other SDK requests.
                    RequestInfo commonRequestInfo = AppInfo.getInstance().getCommonHttpRequestInfo("");
                    //构建http请求
                    HttpRequest request = new HttpRequest.HttpRequestBuilder()
                            .method(HttpRequest.HttpMethod.POST)
                            .url(ApiUrls.sAppCheckUrl)
                            .secure(true)
                            .headers(commonRequestInfo.getHeaders())
                            .params(commonRequestInfo.getParams())
                            .param("wjtcaohsiek", tokenValue)
                            .param("nctoaekatp", "")
                            .build();

                    //执行请求
                    HttpCallback httpCallback = new HttpCallback() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            Ut.logBaseI("app check result:"+response.getBody());
                            ResponseParser.parse(response.getBody(), new ResponseParser.ParseCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    // A success from the parser is cast to String, so the parser
                                    // must return a string payload here.
                                    checkResult((String) obj);
                                }

                                @Override
                                public void onFailed(String msg, JSONObject result) {
                                    Ut.logBaseE("app check failed:"+msg);
                                }

                                @Override
                                public void onException(Exception e) {
                                    Ut.logBaseE("app check exception:"+e.getMessage());
                                }

                                public void checkResult(String result) {
                                    // Only "1" or "true" count as a pass, and either way the
                                    // result is only logged.
                                    if ("1".equals(result) || "true".equals(result)) {
                                        Ut.logBaseI("app check success");
                                    }else{
                                        Ut.logBaseE("app check failed");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(HttpError error) {
                            Ut.logBaseE("app check error:"+error.getMessage());
                        }
                    };


                    HttpHelper.getInstance().execute(request, httpCallback);

                }
            });

        }catch(Throwable e){
            Ut.logBaseException(e);
        }
    }

    private void huaWeiPay(Context context,WelvarenTradeInfo tradeInfo){
        PurchaseInfo purchaseInfo = createThirdSdkProduct(tradeInfo);
        // Huawei and OneStore get the wrapped game listener; the Samsung, Amazon, Catappult and
        // RuStore calls below pass no listener from this class.
        HuaWeiEntry.getInstance().setPayListener(context, gameCallback());
        HuaWeiEntry.getInstance().pay(context,purchaseInfo);
    }
    private void oneStorePay(Context context,WelvarenTradeInfo tradeInfo){
        PurchaseInfo purchaseInfo = createThirdSdkProduct(tradeInfo);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException at
        // this point.
        OneStoreEntry.getInstance().setPayListener((Activity) context, gameCallback());
        OneStoreEntry.getInstance().pay(context,purchaseInfo);
    }
    private void samsungPay(Context context,WelvarenTradeInfo tradeInfo){
        PurchaseInfo purchaseInfo = createThirdSdkProduct(tradeInfo);
        SamsungEntry.getInstance().pay(context,purchaseInfo);
    }
    private void amazonPay(Context context,WelvarenTradeInfo tradeInfo){
        PurchaseInfo purchaseInfo = createThirdSdkProduct(tradeInfo);
        AmazonEntry.getInstance().pay(context,purchaseInfo);
    }
    private void catappultPay(Context context,WelvarenTradeInfo tradeInfo){
        PurchaseInfo purchaseInfo = createThirdSdkProduct(tradeInfo);
        CatappultEntry.getInstance().pay(context,purchaseInfo);
    }

    private void ruStorePay(Context context,WelvarenTradeInfo tradeInfo){
        PurchaseInfo purchaseInfo = createThirdSdkProduct(tradeInfo);
        RuStoreEntry.getInstance().pay(context,purchaseInfo);
    }

    /**
     * The game hears once how its order ended: 0 paid, 1 failed, 2 cancelled. Google's progress
     * states (1 "pay known") are no end, except a store too old and an earlier order unconsumed.
     */
    private ResultCallback gameCallback() {
        // The listener is copied into a final local now, so the wrapper keeps reporting to it even
        // if mListener changes later.
        final SsjjPurchaseCallBackListener listener = mListener;
        return new ResultCallback() {
            // Each call to gameCallback makes a fresh wrapper with its own flag, so the
            // at-most-once rule holds per order.
            private boolean answered;

            @Override
            public void onCallback(int status, String msg, ThirdParams result) {
                // For example, status 1 with "pay known" and any other code is ignored.
                // STATE_NOT_SUPPORTED or STATE_REPLENISH_UN_CONSUME_ORDER_EXIST is forwarded. Any
                // other status or message is forwarded.
                if (status == 1 && "pay known".equals(msg)) {
                    String state = result == null ? null : result.getString("code");
                    if (!GoogleStatusCode.STATE_NOT_SUPPORTED.getCode().equals(state)
                            && !GoogleStatusCode.STATE_REPLENISH_UN_CONSUME_ORDER_EXIST.getCode().equals(state)) {
                        return;
                    }
                }
                // The first forwarded result wins and later ones are dropped; with a null listener
                // nothing is sent and the flag stays false.
                if (answered || listener == null) {
                    return;
                }
                answered = true;
                // Status and message are passed on, but with a new empty params object instead of
                // the store's result.
                listener.onCallback(status, msg, new SsjjHaiWaiParams());
            }
        };
    }

    private boolean isFastDoubleClick() {
        // elapsedRealtime counts from boot and is not affected by changes to the wall clock.
        long time = SystemClock.elapsedRealtime();//开机持续时间
        long timeD = time - mLastClickTime;
        // If the last accepted tap was at 5000 and this one is at 5600, the gap of 600 drops it
        // without updating mLastClickTime, so a tap at 6100 is still measured from 5000 and
        // accepted. A gap of 0 is not treated as a double tap.
        if (0L < timeD && timeD < 1000L) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    private PurchaseInfo createThirdSdkProduct(WelvarenTradeInfo tradeInfo){
        // The user id and access token are read from the session when this is called, so a later
        // change of login does not alter a product already built.
        PurchaseInfo staticData = new PurchaseInfo(tradeInfo.sku,
                tradeInfo.serverId,
                SdkManager.getInstance().getUserInfo().suid,
                tradeInfo.roleId,
                tradeInfo.roleLevel,
                SdkManager.getInstance().getUserInfo().access_token,
                AppInfo.getInstance().getDid(),
                tradeInfo.callbackInfo
                );
        return staticData;
    }

    private boolean checkPayParamLegal(WelvarenTradeInfo tradeInfo) {
        // Only null is rejected; a blank sku or other empty fields pass this check.
        if (tradeInfo == null) {
            return false;
        }
        return true;
    }


}
