// Stand-in for the legacy VK SDK share dialog builder.
package com.vk.sdk.dialogs;

import android.app.FragmentManager;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialogBuilder {
    private final VKShareDialog dialog = new VKShareDialog();

    public VKShareDialogBuilder setText(CharSequence text) {
        dialog.text = text;
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String link, String title) {
        dialog.link = link;
        return this;
    }

    /**
     * Images are ignored in this stub, unlike the VK SDK, which attaches them to the post.
     */
    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialog.VKShareDialogListener listener) {
        dialog.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        dialog.show(manager, tag);
    }
}
