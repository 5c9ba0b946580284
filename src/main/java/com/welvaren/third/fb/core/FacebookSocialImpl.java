/*
 * Shares a link or a local photo through Facebook's ShareDialog, logging the user in first when
 * there is no current access token. share decides whether a login is needed, and doShare builds
 * the content and shows the dialog. Both register callbacks on the CallbackManager owned by
 * FacebookEntry, so results arrive only when the activity forwards onActivityResult to it.
 * Outcomes reach the ResultCallback as 0 for success, 1 with an error message, or 2 for cancel.
 */
package com.welvaren.third.fb.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.ShareContent;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.IPurchase;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.utils.Ut;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class FacebookSocialImpl implements IPurchase{

    @Override
    public boolean hasLib() {
        try {
            Class.forName("com.facebook.share.model.ShareLinkContent");
            Ut.logCommonI("FacebookSocialImpl", "has facebook social libs");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonE("FacebookSocialImpl", "facebook social libs is empty!");
            return false;
        }
    }

    @Override
    public boolean init(Context context, ThirdParams params, ResultCallback callback) {
        return false;
    }

    public boolean invoke(String methodName, ThirdParams params, ResultCallback callback) {
        return false;
    }

    public void share(final Activity activity, final ShareContent shareContent, final ResultCallback callback) {

        // Without a token the share waits for login. On login success doShare runs with the same
        // arguments, while login errors and cancels are reported directly with codes 1 and 2.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null){
            LoginManager.getInstance().registerCallback(FacebookEntry.getInstance().getCallbackManager(), new FacebookCallback<com.facebook.login.LoginResult>() {
                @Override
                public void onSuccess(com.facebook.login.LoginResult loginResult) {
                    doShare(activity, shareContent, callback);
                }

                @Override
                public void onError(FacebookException error) {
                    if (callback != null) {
                        callback.onCallback(1, error.getMessage(), null);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCallback(2, "cancel", null);
                    }
                }
            });
            // The share happens later, from the login callback above, after this method has
            // returned.
            LoginManager.getInstance().logInWithReadPermissions(activity, null);
        } else{
            doShare(activity, shareContent, callback);
        }
    }

    private void doShare(Activity activity, ShareContent shareContent, final ResultCallback callback){

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Both content kinds depend on ShareDialog being able to show link content. If this check
        // or the token check fails, nothing is shown and the callback is never called.
        if(accessToken != null && ShareDialog.canShow(ShareLinkContent.class)){

            ShareLinkContent shareLinkContent = null;
            if(shareContent.link != null){
                shareLinkContent = buildLinkContent(activity, shareContent);
            }

            SharePhotoContent sharePhotoContent = null;
            try {
                // only local image files are shared as photos
                if(!Ut.isStringEmpty(shareContent.imagePath) && !shareContent.imagePath.contains("http")) {
                    sharePhotoContent = buildPhotoContent(activity, shareContent);
                }
            } catch (NoSuchFieldError e){
                e.printStackTrace();
            }

            // The dialog callback is registered before show, so the share outcome delivered
            // through the CallbackManager reaches the caller.
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(FacebookEntry.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if(callback != null) {
                        callback.onCallback(0, "success", null);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if(callback != null) {
                        callback.onCallback(1, error.getMessage(), null);
                    }
                }

                @Override
                public void onCancel() {
                    if(callback != null) {
                        callback.onCallback(2, "cancel", null);
                    }
                }
            });

            // A photo takes precedence over a link when both are set. Example: a local imagePath
            // plus a link gives a photo share only, while an imagePath containing http plus a link
            // gives a link share.
            if(sharePhotoContent != null) {
                try {
                    // Photo sharing first looks up the com.facebook.katana package, including
                    // uninstalled packages. If the lookup fails, a toast is shown and the callback
                    // is not called.
                    activity.getPackageManager().getApplicationInfo("com.facebook.katana", PackageManager.MATCH_UNINSTALLED_PACKAGES);
                    shareDialog.show(sharePhotoContent);
                } catch (PackageManager.NameNotFoundException e) {
                    Ut.toastMsg(activity, "you need install facebook client!");
                }
            } else if(shareLinkContent != null) {
                shareDialog.show(shareLinkContent);
            }
        }
    }

    /**
     * Reads the file at imagePath, decodes it into a one-photo SharePhotoContent and closes the
     * stream through try-with-resources. Any read or build failure shows a toast and returns null,
     * so doShare falls back to the link.
     */
    private  SharePhotoContent buildPhotoContent(Activity activity, ShareContent shareContent){
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        if (shareContent.imagePath != null) {
            try (FileInputStream in = new FileInputStream(shareContent.imagePath)) {
                Bitmap image = BitmapFactory.decodeStream(in);
                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
                List<SharePhoto> photos = new ArrayList<>();
                photos.add(sharePhoto);
                builder.setPhotos(photos);
            } catch (Exception e) {
                Ut.toastMsg(activity, "invalid imageUrl!");
                return null;
            }
        } else {
            return null;
        }
        return builder.build();
    }

    /**
     * A null link shows a toast and returns null. Otherwise the link string is turned into the
     * content URL with Uri.parse as it stands.
     */
    private  ShareLinkContent buildLinkContent(Activity activity, ShareContent shareContent){
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        if(shareContent.link == null){
            Ut.toastMsg(activity, "link couldn't be null!");
            return null;
        } else {
            if(shareContent.link != null){
                builder.setContentUrl(Uri.parse(shareContent.link));
            }
        }
        return builder.build();
    }
}
