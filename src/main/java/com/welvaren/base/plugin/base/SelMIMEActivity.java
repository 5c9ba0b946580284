/*
 * Opens the system photo picker and returns the picked item to whoever started this activity,
 * without setting any content view of its own. onCreate registers a PickVisualMedia launcher,
 * reads the "type" extra to allow images, videos or both, and launches the picker. The callback
 * sets RESULT_OK with the picked Uri as the intent data, or RESULT_CANCELED with an empty intent,
 * and then finishes the activity.
 */
package com.welvaren.base.plugin.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 *　选择图片或视频
 */
public class SelMIMEActivity extends ComponentActivity {

    // Define a custom callback to handle results
    public class PickResultCallback implements ActivityResultCallback<Uri> {
        @Override
        public void onActivityResult(Uri result) {
            // A null Uri means the user closed the picker without choosing anything.
            if (null != result) {
                Log.i(TAG, "Selected URI: " + result);
                Intent data = new Intent();
                data.setData(result);
                // Takes a persistable read grant so the caller can keep opening the Uri after this
                // activity has finished.
                getApplicationContext().getContentResolver().takePersistableUriPermission(result, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setResult(RESULT_OK, data);
            } else {
                Log.i(TAG, "No media selected");
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
            }

            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create an ActivityResultLauncher with built-in contracts
        ActivityResultLauncher<PickVisualMediaRequest> activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(), new PickResultCallback());
        // Recreated while the picker is open: its result comes to the launcher registered above.
        if (savedInstanceState != null) {
            return;
        }

        // The "type" extra is matched ignoring case; a missing or unrecognized value allows both
        // images and videos.
        String mime = getIntent().getStringExtra("type");
        if ("image".equalsIgnoreCase(mime)) {
             activityResultLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else if ("video".equalsIgnoreCase(mime)) {
            activityResultLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build());
        } else {
            activityResultLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                    .build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy");
    }

    private static final String TAG = "SelMIMEActivity";
}
