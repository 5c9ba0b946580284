/*
 * Holds independent single-case checks of small utilities: file names and sizes, config parsing,
 * URL opening and parsing, file paths and reflection. Each test builds its own Robolectric
 * Activity where it needs a context, so the tests share no state. The only global change, the
 * default locale, is restored in a finally block.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.welvaren.net.info.ThirdConfigManager;
import com.welvaren.utils.common.ReflectUtils;
import com.welvaren.utils.common.file.FilePathUtils;
import com.welvaren.utils.common.file.FileUtils;
import com.welvaren.utils.common.url.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** The mended slips of FileUtils, FilePathUtils, AssetUtil, ReflectUtils and UrlUtils. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    @Test
    public void baseNameDropsOnlyTheExtension() {
        // Only the last dot ends the base name, so the dot inside "photo.v1" stays.
        assertEquals("photo.v1", FileUtils.getBaseName("/sdcard/Pictures/photo.v1.png"));
    }

    @Test
    public void missingConfigAssetLeavesNoConfig() {
        // An Activity that is only built and never set up is enough to give parseConfig a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ThirdConfigManager.parseConfig(activity);
        // With no config asset present, parseConfig must not throw and leaves the adjust info
        // null.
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
        // Registers an activity whose filter matches the "otherapp" scheme, so the VIEW intent
        // resolves.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

        assertTrue(UrlUtils.openAppUrl(activity, "otherapp://open/page"));
        assertEquals("otherapp://open/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sizeUnderCommaLocaleAndFailedUriReadClosesItsFile() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, so the size must not depend on locale-specific
        // text parsing.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 1536 / 1024 = 1.5 KB at two decimals.
            assertEquals(1.5, FileUtils.formatFileSize(1536, 2), 0);
        } finally {
            Locale.setDefault(locale);
        }

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File file = new File(activity.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "a\nb".getBytes());
        Uri uri = FileUtils.getUriForFile(activity, file);
        // A newline is appended after every line, the last one included: "a\nb" reads back as
        // "a\nb\n".
        assertEquals("a\nb\n", FileUtils.readUriContent(activity, uri, "utf-8"));
        // An unknown charset makes the read return "" instead of throwing.
        assertEquals("", FileUtils.readUriContent(activity, uri, "no-such-charset"));
        // other threads open and close files meanwhile: look for this file's own handle
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // toRealPath resolves symlinks, so it can be compared with the target of each
                // /proc/self/fd link.
                assertNotEquals(file.toPath().toRealPath(), Files.readSymbolicLink(fd.toPath()));
            } catch (java.nio.file.NoSuchFileException gone) {
                // closed while listed
            }
        }
    }

    @Test
    public void internalPathGivesItsParentUnderTheFilesDir() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String path = activity.getFilesDir().getAbsolutePath() + "/shots/day1/a.png";
        // The files-dir prefix and the file name are both dropped.
        assertEquals("shots/day1", FilePathUtils.getRelativeParentPath(activity, path));
    }

    /**
     * name is an instance field, so reading it needs a Holder instance; a result other than "def"
     * shows the read succeeded.
     */
    public static class Holder {
        public String name = "held";
    }

    @Test
    public void instanceFieldIsReadThroughALoader() {
        assertEquals("held", ReflectUtils.getField(getClass().getClassLoader(), Holder.class.getName(), "name", "def"));
    }

    @Test
    public void urlKeepsPortQueryAndEveryWellFormedPair() {
        // "flag" has no "=" and "100%" is a broken escape, yet the well-formed pairs still decode,
        // %3A giving ":".
        Bundle b = UrlUtils.parseUrlToBundle("ssjjsdk://twitter?flag&oauth_token=t1&note=100%&oauth_verifier=twitter%3Aalice");
        assertEquals("t1", b.getString("oauth_token"));
        assertEquals("twitter:alice", b.getString("oauth_verifier"));
        // Only the doubled slash in the path collapses; the port, query and fragment stay as they
        // were.
        assertEquals("http://a.com:8080/x/y?q=1#top", UrlUtils.normalizeUrl("http://a.com:8080/x//y?q=1#top"));
    }
}
