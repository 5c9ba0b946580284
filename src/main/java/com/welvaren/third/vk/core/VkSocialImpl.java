/*
 * Shares to VK and joins a VK group through the legacy VK SDK, reporting to a ResultCallback with
 * code 0 for success, 1 for failure and 2 for a share cancel or a failed groups.join. shareToVK
 * and joinGroup store the activity, callback and parameters in fields. When no VKAccessToken
 * exists, they only set static flags and return; callSocialMethod, given the login result, reads
 * and clears those flags to resume. Sharing downloads a remote image into a cache file named by
 * the URL's MD5 before showing VKShareDialog, and joining checks membership with groups.isMember
 * before calling groups.join. init and invoke do nothing and return false.
 */
package com.welvaren.third.vk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.ShareContent;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.IPurchase;
import com.welvaren.utils.Ut;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;
import com.welvaren.utils.http.core.error.HttpError;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;

import org.json.JSONException;

public class VkSocialImpl implements IPurchase {
    /**
     * Per-request state, overwritten by each shareToVK or joinGroup call and read later by
     * asynchronous listeners and callSocialMethod. A second request made before the first
     * completes replaces the callback and parameters the first one will use.
     */
    private Activity activity;
    private ResultCallback callback;

    private ShareContent shareParams;

    private Integer groupId;
    private String groupUrl;

    /**
     * These are static, so they outlive this instance and are shared by all instances. They are
     * set when no VK token exists and are read and cleared by callSocialMethod after login.
     */
    public static boolean loginPending = false;
    public static boolean joinAfterLogin = false;
    public static boolean shareAfterLogin = false;

    public VkSocialImpl() {
    }

    @Override
    public boolean init(Context context, ThirdParams ext, ResultCallback callback) {
        // 不做初始化
        return false;
    }

    public boolean invoke(String name, ThirdParams ext, ResultCallback callback) {
        // 不做任何请求
        return false;
    }

    @Override
    public boolean hasLib() {
        // Probes for the legacy SDK by class name; ClassNotFoundException means it is absent.
        try {
            Class.forName("com.vk.sdk.VKAccessToken");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonI("VkSocialImpl", "vk social lib is not exist");
            return false;
        }
    }

    public void shareToVK(Activity activity,ShareContent shareContent, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.shareParams = shareContent;

        startShare();
    }

    public void joinGroup(Activity activity, Integer groupId, String groupUrl, ResultCallback callback) {
        this.activity = activity;
        this.groupId = groupId;
        this.groupUrl = groupUrl;
        this.callback = callback;

        // Throwable is caught so that errors such as a missing SDK class are reported as code 1
        // instead of crashing.
        try {
            VKAccessToken token = VKAccessToken.currentToken();
            if (token == null) {
                // 需要先登录
                VkSocialImpl.joinAfterLogin = true;
            } else {
                checkAndJoinGroup();
            }
        } catch (Throwable e) {
            if (this.callback != null) this.callback.onCallback(1, "join exception: " + e.getMessage(), null);
        }
    }

    /**
     * ret 0 means the login succeeded; any other value reports code 1 to the stored callback.
     */
    public void callSocialMethod(int ret) {
        boolean join = joinAfterLogin;
        boolean share = shareAfterLogin;
        // The flags are copied and then cleared before acting, so a startShare below that finds no
        // token again can set them anew without being wiped.
        joinAfterLogin = shareAfterLogin = loginPending = false;
        if (ret == 0) {

            if (join) {
                Ut.logCommonI("vk login successful and start join group");
                checkAndJoinGroup();
            }

            if (share) {
                Ut.logCommonI("vk login successful and start share");
                startShare();
            }
        } else {
            if (callback != null) callback.onCallback(1, "vk login failed", null);
        }
    }

    private void startShare() {
        try {
            {
                VKAccessToken token = VKAccessToken.currentToken();
                // With no token, the flags are set and the method returns without calling the
                // callback; the share resumes only when callSocialMethod runs.
                if (token == null) {
                    // 需要先登录
                    VkSocialImpl.loginPending = true;
                    VkSocialImpl.shareAfterLogin = true;
                    return;
                }

                if (shareParams == null) {
                    Ut.logCommonE("VkSocialImpl", "vk share params error!");
                    if (callback != null) callback.onCallback(1, "vk share params error!", null);
                    return;
                }

                String imageUrl = shareParams.imageUrl;

                // A URL without "http" is treated as a local file path and passed to the dialog
                // unchanged; otherwise the image is downloaded first.
                if (!imageUrl.contains("http")) {
                    showShareDialog(activity, shareParams.linkTitle, shareParams.link, shareParams.imageUrl, shareParams.text, callback);
                } else {
                    String imageDir = getImageCacheDir(activity);
                    String imageName = getCachedImageName(imageUrl);
                    // The path is the files dir plus "/welvaren/cache/vk/" plus the MD5 of the
                    // URL, so a repeat share of the same URL reuses the file without downloading.
                    String imagePath = imageDir + imageName;

                    // 检查是否已存在
                    if (!Ut.isStringEmpty(imagePath)) {
                        try {
                            File file = new File(imagePath);
                            if (file.exists()) {
                                // 已存在
                                Ut.logBaseI("VkSocialImpl", "vk share image existed: " + imageName);
                                showShareDialog(activity, shareParams.linkTitle, shareParams.link, imagePath, shareParams.text, callback);
                                return;
                            }
                        } catch (Exception e) { }
                    }
                    // The download writes to imageDir plus imageName, which is the same file as
                    // imagePath, so onSuccess can decode it directly.
                    HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
                            .download(imageUrl, imageDir, imageName, new HttpCallback() {
                                @Override
                                public void onSuccess(HttpResponse response) {
                                    Ut.logBaseI("VkSocialImpl", "vk share image download successful");
                                    showShareDialog(activity, shareParams.linkTitle, shareParams.link, imagePath, shareParams.text, callback);
                                }

                                @Override
                                public void onFailure(HttpError e) {
                                    Ut.logBaseE("VkSocialImpl", "vk share image download failed");
                                    if (callback != null) callback.onCallback(1, "vk share image download failed: " + e.getMessage(), null);
                                }
                            }).build();
                    HttpHelper.getInstance().execute(httpRequest);
                }
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onCallback(1, "vk share exception: " + e.getMessage(), null);
            }
        }

    }

    private void showShareDialog(Activity activity, String title, String url, String imagePath, String text, ResultCallback callback) {
        VKShareDialogBuilder builder = new VKShareDialogBuilder();
        if (text != null) {
            builder.setText(text);
        }
        // The link attachment is added only when both url and title are non-null.
        if (url != null && title != null) {
            builder.setAttachmentLink(url, title);
        }
        try {
            // If decoding returns null, the image is left out and the dialog still opens with text
            // and link only.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                builder.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(bitmap, VKImageParameters.pngImage())
                });
            }else{
                Ut.logCommonE("分享的bitmap为空");
            }
        } catch (Exception e) {
        }
        // Complete reports 0, cancel reports 2, and error reports 1 with the error text.
        builder.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                if (callback != null) callback.onCallback(0, null,null);
                Ut.logCommonI("onVkShareComplete");
            }
            @Override
            public void onVkShareCancel() {
                if (callback != null) callback.onCallback(2, null,null);
                Ut.logCommonE("onVkShareCancel");
            }
            @Override
            public void onVkShareError(VKError error) {
                if (callback != null) callback.onCallback(1, error.toString(),null);
                Ut.logCommonE("onVkShareError: " + error.toString());
            }
        });
        builder.show(activity.getFragmentManager(), "\u043f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f B\u041a");
    }

    private void checkAndJoinGroup() {
        if (activity == null) {
            if (callback != null) {
                callback.onCallback(1, "activity is null", null);
                return;
            }
        }
        if (groupId == null) {
            if (callback != null) {
                callback.onCallback(1, "groupId is null", null);
                return;
            }
        }
        // Membership is checked first for the token's user. A "response" value of "1" means
        // already a member; any other value goes on to the join request.
        new VKRequest("groups.isMember", VKParameters.from("group_id", groupId, "user_id", VKSdk.getAccessToken().userId)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    String isMember = response.json.getString("response");
                    if ("1".equals(isMember)) {
                        // 已经加入了
                        openVkApp();
                        if (callback != null) {
                            callback.onCallback(1, "already join", null);
                        }
                        Ut.logCommonE("VkSocialImpl", "already join vk group");
                        Ut.toastMsg(activity, "already join");
                        return;
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onCallback(1, e.toString(), null);
                    }
                    return;
                }
                // 进行加入
                new VKRequest("groups.join", VKParameters.from("group_id", groupId, "not_sure", 0)).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        if (callback != null) {
                            callback.onCallback(0, "success", null);
                        }
                        Ut.toastMsg(activity, "join success");
                        Ut.logCommonI("VkSocialImpl", "join vk group successful");
                    }

                    @Override
                    public void onError(VKError error) {
                        if (callback != null) {
                            callback.onCallback(2, error.toString(), null);
                        }
                        Ut.logCommonE("VkSocialImpl", "join vk group failed");
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    callback.onCallback(1, error.toString(), null);
                }
            }
        });
    }

    private void openVkApp() {
        PackageInfo packageInfo = null;
        try {
            // The group URL is opened only when the VK app package is installed; otherwise the
            // method does nothing.
            packageInfo = activity.getPackageManager().getPackageInfo("com.vkontakte.android", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(groupUrl));
                activity.startActivity(intent);
            } catch (Exception e) {
                Ut.logCommonException(e);
            }
        }
    }

    private String getImageCacheDir(Context context) {
        // The cache lives under the app's internal files directory.
        return context.getFilesDir() + "/welvaren/cache/vk/";
    }

    private String getCachedImageName(String url) {
        if (!Ut.isStringEmpty(url)) {
            // The MD5 of the URL gives a stable file name, so the same URL always maps to the same
            // cached file; an empty URL yields an empty name.
            return Ut.md5(url);
        } else {
            Ut.logBaseE("vk share image illegal:" + url);
            return "";
        }
    }
}
