// Stand-in for the Twitter share kit's composer (com.twitter.sdk.android.tweetcomposer.TwitterShare):
// hands text and image to the Twitter app with an ACTION_SEND intent and reports the start.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Twitter;

import java.io.File;

public class TwitterShare {

    public static final String TWITTER_PACKAGE = "com.twitter.android";

    public static void doTwitterShare(Activity activity, String text, String imageUri, IShareCallback callback) {
        if (!Twitter.isInitialized()) {
            callback.onFailed("Twitter is not initialized");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(TWITTER_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(imageUri)) {
            Uri uri = imageUri.contains("://") ? Uri.parse(imageUri) : Uri.fromFile(new File(imageUri));
            if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile()) {
                callback.onFailed("image not found: " + imageUri);
                return;
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            callback.onFailed(e.toString());
            return;
        }
        callback.onSuccess("composer started");
    }
}
