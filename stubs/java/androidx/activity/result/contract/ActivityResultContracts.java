// Stand-in for androidx.activity.result.contract.ActivityResultContracts (PickVisualMedia only).
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;

public class ActivityResultContracts {

    /** The system photo picker (API 33+, else the document picker); answers the picked Uri or null. */
    public static class PickVisualMedia extends ActivityResultContract<PickVisualMediaRequest, Uri> {

        public interface VisualMediaType {
        }

        public static class ImageOnly implements VisualMediaType {
            public static final ImageOnly INSTANCE = new ImageOnly();
        }

        public static class VideoOnly implements VisualMediaType {
            public static final VideoOnly INSTANCE = new VideoOnly();
        }

        public static class ImageAndVideo implements VisualMediaType {
            public static final ImageAndVideo INSTANCE = new ImageAndVideo();
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            VisualMediaType type = input.getMediaType();
            String mime = type instanceof ImageOnly ? "image/*" : type instanceof VideoOnly ? "video/*" : null;
            // Unlike androidx, which also uses the photo picker on Android 11 and 12 at SDK
            // extension level 2 or above, and otherwise a fallback picker, this stub decides by
            // API level 33 alone.
            if (Build.VERSION.SDK_INT >= 33) {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                return mime == null ? intent : intent.setType(mime);
            }
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
            if (mime == null) {
                return intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            return intent.setType(mime);
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        }
    }
}
