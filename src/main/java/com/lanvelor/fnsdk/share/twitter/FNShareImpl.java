/*
 * Shares text and an optional image to Twitter under the single platform key twitter_moments. init
 * registers that key with its name and icon and starts the Twitter SDK with the configured client
 * ID. share checks the platform and item, then doShare builds the text and picks one image source.
 * doShareEntry runs the storage permission step for that image, and doTwitterShare hands the
 * result to TwitterShare, mapping its success and failure callbacks onto the FNShareListener.
 */
package com.lanvelor.fnsdk.share.twitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.core.share.ShareUtil;
import com.lanvelor.fnsdk.platform.FNConfigEN;
import com.lanvelor.fnsdk.share.utils.PermissionUtils;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.IShareCallback;
import com.twitter.sdk.android.tweetcomposer.TwitterShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNShareImpl implements FNShareApi
{
    public static String SHARE_NAME = "twitter";
    public static String TO_moments = "twitter_moments";

    private final List<String> mSurportList = new ArrayList<>();
    private final Map<String, String> mNames = new HashMap<>();
    private final Map<String, Bitmap> mIcons = new HashMap<>();
    private boolean hasInit = false;
    private Activity mActivity = null;

    @Override
    public boolean isSurport(String platform)
    {
        return mSurportList.contains(platform);
    }

    @Override
    public List<String> getSurportList()
    {
        return mSurportList;
    }

    @Override
    public Bitmap getIcon(String platform)
    {
        return mIcons.get(platform);
    }

    @Override
    public String getName(String platform)
    {
        return mNames.get(platform);
    }

    private void reset()
    {
        mIcons.clear();
        mNames.clear();
        mSurportList.clear();
    }

    private void addSurportList(String platform, String name)
    {
        mSurportList.add(platform);
        mNames.put(platform, name);
        mIcons.put(platform, ShareUtil.getShareIcon(mActivity, platform));
    }

    @Override
    public void init(Activity activity)
    {
        mActivity = activity;
        reset();
        // The list is rebuilt after mActivity is set, because addSurportList loads the icon with
        // that activity.
        addSurportList(TO_moments, SHARE_NAME);

        Twitter.initialize(activity, FNConfigEN.CLIENT_ID);
    }

    @Override
    public void share(Activity activity, final String platform, FNShareItem item, final FNShareListener listener)
    {
        // Only twitter_moments passes this check, and only after init has registered it.
        if (!isSurport(platform))
        {
            if (mActivity == null)
            {
                LogUtil.e("请先调用分享初始化接口 FNShare.getInstance().init(activity);");
            }
            if (listener != null)
            {
                listener.onFail(item, "不支持分享到 " + platform);
            }
            return;
        }
        if (item == null)
        {
            if (listener != null)
            {
                listener.onFail(item, "參數有誤 item = " + item);
            }
            return;
        }

        this.mActivity = activity;

        if (!hasInit) {
            hasInit = true;
        }

        doShare(activity, platform, item, listener);
    }

    private boolean doShare(Activity activity, String platform, FNShareItem item, final FNShareListener listener)
    {
        String shareLink = item.link;
        String title = item.title;
        String description = item.desc;
        // Stays empty when the item has none of the three image fields, and PermissionUtils then
        // skips the permission request.
        String imageUri = "";

        // 1-图片本地路径，2-图片url，3-缩略图路径
        if (!TextUtils.isEmpty(item.imagePath))
        {
            imageUri = item.imagePath;
        }
        else if (!TextUtils.isEmpty(item.imageUrl))
        {
            imageUri = item.imageUrl;
        }
        else if (!TextUtils.isEmpty(item.thumbPath))
        {
            imageUri = item.thumbPath;
        }

        LogUtil.i("twitter share text : desc: " + description + ", link：" + shareLink);
        LogUtil.i("twitter share image :" + imageUri);

        String text = description;
        if(!TextUtils.isEmpty(shareLink))
        {
            text = description + "\n" + shareLink;
        }
        // The outcome arrives later through the listener, so the true returned below says nothing
        // about whether the share worked.
        doShareEntry(activity, text, imageUri, item, listener);

        return true;
    }

    private void doShareEntry(final Activity activity, final String text, final String image, final FNShareItem item, final FNShareListener listener)
    {
        // Permission handling may be asynchronous, so the actual share waits until the listener is
        // called.
        PermissionUtils.doSharePermissionCheck(activity, image, new SsjjFNListener()
        {
            @Override
            public void onCallback(int code, String msg, SsjjFNParams params)
            {
                // code and msg are not read, so the share goes ahead whatever the permission
                // result was.
                doTwitterShare(activity, text, image, item, listener);
            }
        });
    }

    private void doTwitterShare(final Activity activity, final String text, final String image, final FNShareItem item, final FNShareListener listener)
    {
        try
        {
            // Failures reported by TwitterShare reach onFailed with its message attached, while
            // exceptions thrown while starting the share land in the catch below.
            TwitterShare.doTwitterShare(activity, text, image, new IShareCallback()
            {
                @Override
                public void onSuccess(String message)
                {
                    LogUtil.i("share suc : " + message);
                    if (listener != null)
                    {
                        listener.onSucceed(item);
                    }
                }

                @Override
                public void onFailed(String message)
                {
                    LogUtil.i("share failed : " + message);
                    if (listener != null)
                    {
                        listener.onFail(item, "分享失敗： " + message);
                    }
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.i("share failed : " + e.getMessage());
            if (listener != null)
            {
                // The listener gets a fixed message here, and the exception text only goes to the
                // log.
                listener.onFail(item, "分享失敗");
            }
        }
    }

    @Override
    public boolean checkShare(final String platform)
    {
        // Returns true for any platform string, including ones isSurport rejects.
        return true;
    }

    @Override
    public void release(Activity activity)
    {
    }
}
