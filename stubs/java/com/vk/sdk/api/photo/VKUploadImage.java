// Stand-in for the legacy VK SDK.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public final Bitmap image;

    public VKUploadImage(Bitmap image, VKImageParameters params) {
        this.image = image;
    }
}
