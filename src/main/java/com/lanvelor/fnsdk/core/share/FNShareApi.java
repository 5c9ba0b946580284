package com.lanvelor.fnsdk.core.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

/**
 * One share backend; it answers for the platform keys of its support list.
 */
public interface FNShareApi {

    boolean isSurport(String platform);

    List<String> getSurportList();

    Bitmap getIcon(String platform);

    String getName(String platform);

    void init(Activity activity);

    void share(Activity activity, String platform, FNShareItem item, FNShareListener listener);

    boolean checkShare(String platform);

    void release(Activity activity);
}
