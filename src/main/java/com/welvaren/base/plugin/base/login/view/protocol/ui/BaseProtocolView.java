/*
 * Abstract base for the agreement panel. The constructor stores the context and calls initView,
 * where subclasses build mRootLayout, both buttons and both protocol links. One shared click
 * handler identifies the clicked view by reference. Agree and disagree forward to the listener and
 * log an event. Either protocol link logs its URL and opens it in a cancelable WebDialog.
 */
package com.welvaren.base.plugin.base.login.view.protocol.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.login.listener.ProtocolListener;
import com.welvaren.base.plugin.base.utils.DensityUtil;
import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.base.plugin.base.utils.ui.component.IconTextButton;
import com.welvaren.net.Welvaren;
import com.welvaren.utils.business.FNSDKUtils;

/**
 * 用户协议页面View
 */
public abstract class BaseProtocolView {

    protected Context mContext;
    protected LinearLayout mRootLayout;
    protected ProtocolListener mListener;

    protected IconTextButton mBtnAgree;
    protected IconTextButton mBtnDisAgree;

    protected View mProtocolOne;
    protected View mProtocolTwo;

    public BaseProtocolView(Context context) {
        mContext = context;
        // Field initializers of this class, including mOnClick, run before this line, so initView
        // can attach mOnClick. Fields declared in a subclass are not yet initialized when initView
        // runs.
        initView(context);
    }

    public void setProtocolListener(ProtocolListener listener) {
        mListener = listener;
    }

    public ViewGroup getView() {
        return mRootLayout;
    }

    /**
     * 初始化View
     */
    protected abstract void initView(Context context);

    /**
     * 获取协议1链接
     */
    protected abstract String getProtocolOneUrl();

    /**
     * 获取协议2链接
     */
    protected abstract String getProtocolTwoUrl();

    protected int dpToPx(float dp) {
        return DensityUtil.dp2px(mContext, dp);
    }

    /**
     * Matches by reference against the four fields. A subclass must assign those fields and
     * register this listener on them for clicks to act; any other view is ignored.
     */
    protected View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnAgree) {
                // The listener may be unset; the event is logged either way.
                if (mListener != null) {
                    mListener.onAgree();
                }
                FNSDKUtils.logFNCustomLogEvent(Welvaren.getInstance().getActivity(), "sdk login",
                        "hw_sdk_agree_terms", "");

            } else if (v == mBtnDisAgree) {
                if (mListener != null) {
                    mListener.onDisAgree();
                }
                FNSDKUtils.logFNCustomLogEvent(Welvaren.getInstance().getActivity(), "sdk login",
                        "hw_sdk_disagree_terms", "");
            } else if (v == mProtocolOne) {
                FNSDKUtils.logFNCustomLogEvent(Welvaren.getInstance().getActivity(), "sdk login",
                        "hw_sdk_click_term", "term url = " + getProtocolOneUrl());

                // Each click on a link builds and shows a new dialog for that URL.
                WebDialog dialog = new WebDialog(mContext, getProtocolOneUrl(), null);
                dialog.setTitle("");
                dialog.setCancelable(true);
                dialog.show("");
            } else if (v == mProtocolTwo) {
                FNSDKUtils.logFNCustomLogEvent(Welvaren.getInstance().getActivity(), "sdk login",
                        "hw_sdk_click_term", "term url = " + getProtocolTwoUrl());

                WebDialog dialog = new WebDialog(mContext, getProtocolTwoUrl(), null);
                dialog.setTitle("");
                dialog.setCancelable(true);
                dialog.show("");
            }
        }
    };
}
