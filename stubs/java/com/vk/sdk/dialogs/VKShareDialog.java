// Stand-in for the legacy VK SDK share dialog: shows the text and link; posting answers a post id.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vk.sdk.api.VKError;

public class VKShareDialog extends DialogFragment {
    private static int sLastPostId;

    CharSequence text;
    String link;
    VKShareDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle("VK")
                .setMessage((text == null ? "" : text) + (link == null ? "" : "\n" + link))
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        // No wall post is made in this stub: the post id is just a local counter
                        // starting at 1, unlike the VK SDK, which answers the id of the posted
                        // entry.
                        if (listener != null) listener.onVkShareComplete(++sLastPostId);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        if (listener != null) listener.onVkShareCancel();
                    }
                }).create();
    }

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }
}
