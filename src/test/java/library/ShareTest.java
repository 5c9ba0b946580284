/*
 * Exercises share implementations and ImageUtils under Robolectric against a real Activity. Each
 * share test drives an implementation through the FNShareApi interface and checks its platform
 * list, names and icons, or the Intent it starts. The shared listener writes its outcome into
 * result[0], and the Twitter test reads it right after share returns, so that callback must fire
 * synchronously. A last check ties FNToolConfig's tag to its package name.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.share.utils.ImageUtils;
import com.lanvelor.fnsdk.tool.haiwai_customui.FNToolConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** J40: a caller shares through FNShareApi; ImageUtils saves the picture. J41: FNToolConfig. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Activity activity;
    /**
     * One-element array so the anonymous listener can write into a final field; it stays null
     * until a callback fires.
     */
    private final String[] result = new String[1];
    /**
     * Shared by every test; onFail prefixes the message with "fail: " so a test can compare the
     * whole string in one assertion.
     */
    private final FNShareListener listener = new FNShareListener() {
        @Override
        public void onSucceed(FNShareItem item) {
            result[0] = "ok";
        }

        @Override
        public void onFail(FNShareItem item, String msg) {
            result[0] = "fail: " + msg;
        }
    };

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so it can start activities
        // and has a cache directory.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void twitterSharesTextAndSavedImage() {
        // The "share" subdirectory under the cache directory is not made by the test, so the
        // length check below passes only if the picture is written at this path.
        File pic = new File(activity.getCacheDir(), "share/pic.png");
        // An 8 by 8 red bitmap gives the saver real pixels to encode at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ImageUtils.saveBitmapToLocal(pic.getPath(), bitmap, 100, null);
        assertTrue(pic.length() > 0);

        FNShareApi api = new com.lanvelor.fnsdk.share.twitter.FNShareImpl();
        api.init(activity);
        // asList equality is order-sensitive; Twitter offers exactly this one key after init.
        assertEquals(Arrays.asList("twitter_moments"), api.getSurportList());
        assertNotNull(api.getIcon("twitter_moments"));
        FNShareItem item = new FNShareItem();
        item.desc = "Play with me";
        item.link = "http://127.0.0.1/game";
        item.imagePath = pic.getPath();
        api.share(activity, "twitter_moments", item, listener);

        assertEquals("ok", result[0]);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("Play with me\nhttp://127.0.0.1/game", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The image is sent as a file Uri of the saved path.
        assertEquals(Uri.fromFile(pic), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void compressStopsAtTheLowestQuality() {
        // 400 by 400 pixels of seeded noise; OR with 0xff000000 forces full alpha, and seed 1
        // gives the same pixels on every run.
        int[] noise = new int[400 * 400];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) noise[i] = 0xff000000 | random.nextInt();
        Bitmap bitmap = Bitmap.createBitmap(noise, 400, 400, Bitmap.Config.ARGB_8888);
        // Noise compresses poorly, and the second argument is 0; the test expects a non-null
        // bitmap back even so.
        assertNotNull(ImageUtils.compressImage(bitmap, 0));
    }

    @Test
    public void shareBeforeInitFails() {
        // No init call, so share must report failure through the listener, with a message that
        // names the platform key.
        new com.lanvelor.fnsdk.share.twitter.FNShareImpl().share(activity, "twitter_moments", new FNShareItem(), listener);
        assertEquals("fail: 不支持分享到 twitter_moments", result[0]);
    }

    @Test
    public void kakaoListsItsPlatforms() {
        FNShareApi api = new com.lanvelor.fnsdk.share.kakao.FNShareImpl();
        api.init(activity);
        // Kakao lists two keys, in this order.
        assertEquals(Arrays.asList("kakao_moments", "kakao_messages"), api.getSurportList());
        assertEquals("Kakao", api.getName("kakao_messages"));
        assertNotNull(api.getIcon("kakao_moments"));
        assertNotNull(api.getIcon("kakao_messages"));
        // A key belonging to another implementation is rejected.
        assertFalse(api.isSurport("twitter_moments"));
    }

    @Test
    public void toolConfigTagIsItsPackage() {
        String pkg = FNToolConfig.class.getPackage().getName();
        // The tag must be the last segment of the package name; for a package "a.b.c",
        // lastIndexOf('.') + 1 points at "c".
        assertEquals(pkg.substring(pkg.lastIndexOf('.') + 1), FNToolConfig.fn_pluginTag);
    }
}
