package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvaren.net.info.ThirdConfigManager;
import com.welvaren.utils.common.file.FileUtils2;
import com.welvaren.utils.common.url.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mended slips of FileUtils2, AssetUtil and UrlUtils. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    @Test
    public void baseNameDropsOnlyTheExtension() {
        assertEquals("photo.v1", FileUtils2.getBaseName("/sdcard/Pictures/photo.v1.png"));
    }

    @Test
    public void missingConfigAssetLeavesNoConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ThirdConfigManager.parseConfig(activity);
        assertNull(ThirdConfigManager.getAdjustInfo());
    }

    @Test
    public void openAppUrlReportsSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName app = new ComponentName("com.other.app", "com.other.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("otherapp");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

        assertTrue(UrlUtils.openAppUrl(activity, "otherapp://open/page"));
        assertEquals("otherapp://open/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
