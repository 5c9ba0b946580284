/*
 * Registers two Kakao share targets and checks share requests before passing them on. init stores
 * the activity, empties the platform list and the name and icon tables, then adds both keys, so
 * icons are loaded with that activity. share reports an unregistered platform or a null item to
 * the listener. Otherwise it records the calling activity and passes the request to doShare.
 */
package com.lanvelor.fnsdk.share.kakao;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.core.share.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNShareImpl implements FNShareApi {
    /**
     * The platform keys that init registers, both under the display name Kakao; share accepts only
     * keys found in the list built from them.
     */
    public static String TO_messages = "kakao_moments";
    public static String TO_messages2 = "kakao_messages"; // 信息

    /**
     * These three collections are kept in step: addSurportList writes a platform to all three, and
     * reset clears all three.
     */
    private final List<String> mSurportList = new ArrayList<>();
    private final Map<String, String> mNames = new HashMap<>();
    private final Map<String, Bitmap> mIcons = new HashMap<>();
    private boolean hasInit = false;
    private Activity mActivity = null;

    @Override
    public boolean isSurport(String platform) {
        return mSurportList.contains(platform);
    }

    @Override
    public List<String> getSurportList() {
        // Returns the live list, so a caller holding it sees the entries change on a later init.
        return mSurportList;
    }

    @Override
    public Bitmap getIcon(String platform) {
        return mIcons.get(platform);
    }

    @Override
    public String getName(String platform) {
        return mNames.get(platform);
    }

    private void reset() {
        mIcons.clear();
        mNames.clear();
        mSurportList.clear();
    }

    private void addSurportList(String platform, String name) {
        mSurportList.add(platform);
        mNames.put(platform, name);
        // Reads mActivity for the icon lookup, which is why init assigns mActivity before adding
        // any platform.
        mIcons.put(platform, ShareUtil.getShareIcon(mActivity, platform));
    }

    @Override
    public void init(Activity activity) {
        mActivity = activity;
        // Clearing first keeps a repeated init from adding each key to the list a second time.
        reset();
        addSurportList(TO_messages, "Kakao");
        addSurportList(TO_messages2, "Kakao");
    }

    @Override
    public void share(Activity activity, final String platform, FNShareItem item, final FNShareListener listener) {
        if (!isSurport(platform)) {
            // mActivity is still null only when neither init nor an earlier successful share has
            // run, so the log points the caller to init.
            if (mActivity == null) {
                LogUtil.e("请先调用分享初始化接口 FNShare.getInstance().init(activity);");
            }
            if (listener != null) {
                listener.onFail(item, "不支持分享到 " + platform);
            }
            return;
        }
        if (item == null) {
            if (listener != null) {
                listener.onFail(item, "參數有誤 item = " + item);
            }
            return;
        }

        mActivity = activity;

        if (!hasInit)
        {
            hasInit = true;
        }

        doShare(activity, platform, item, listener);
    }

    private boolean doShare(Activity activity, String platform, FNShareItem item, final FNShareListener listener)
    {
        return true;
    }

    @Override
    public boolean checkShare(final String platform) {
        return true;
    }

    @Override
    public void release(Activity activity) {
    }

}
