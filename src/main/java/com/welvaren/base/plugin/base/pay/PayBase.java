package com.welvaren.base.plugin.base.pay;

import android.content.Context;

import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.WelvarenTradeInfo;

/**
 * What a pay module of the base plugin does: set up, take the game's orders (official store or
 * third-party web pay), replenish and release.
 */
public abstract class PayBase {

    public abstract void init(Context context);

    public abstract void getThirdPayServerConfig(Context context);

    public abstract boolean isShowOfficialPay();

    public abstract boolean isShowThirdPay();

    public abstract void pay(Context context, WelvarenTradeInfo tradeInfo, SsjjPurchaseCallBackListener listener);

    public abstract void realPay(Context context, WelvarenTradeInfo tradeInfo, SsjjPurchaseCallBackListener listener);

    public abstract void setEnterGame(boolean enterGame);

    public abstract void checkOrder(Context context);

    public abstract void officialPay(Context context, WelvarenTradeInfo tradeInfo);

    protected abstract void showSelectPayWayDialog(Context context, WelvarenTradeInfo tradeInfo);

    public abstract void onStart();

    public abstract void release();
}
