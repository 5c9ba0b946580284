/*
 * Lets a host activity pick a gallery image, take a camera photo, crop an image through the system
 * crop action, download a remote image into a Bitmap, and upload a local image to the upload
 * endpoint. Each outcome goes to a listener with code 0 for success, 1 for failure and 2 for
 * cancel. One lazily created instance holds the activity, the latest listener and the URIs and
 * paths of the request in flight, so each new call replaces the listener an earlier pending
 * request would report to. Pick, camera and crop start an activity for result, and the host must
 * forward its results to onActivityResult, which dispatches on the three request codes. When the
 * target or the OS is below Android 13, these flows first request the image permission through
 * PermissionHelper and continue only on code 0.
 */
package com.welvaren.base.plugin.base.extension.image;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.welvaren.base.plugin.base.SelMIMEActivity;
import com.welvaren.base.plugin.base.extension.permission.PermissionHelper;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.ThreadPoolUtils;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.report.ReportManager;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.common.base.exception.FileException;
import com.welvaren.utils.common.file.FileUtils;
import com.welvaren.utils.common.file.request.FileRequest;
import com.welvaren.utils.common.file.output.FileResult;
import com.welvaren.utils.common.file.output.FileTypeUtils;
import com.welvaren.utils.common.file.output.type.FileTypes;
import com.welvaren.utils.common.log.DebugLog;
import com.welvaren.utils.common.permission.PermissionType;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImagePicker {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the three flows apart
     * only by these values, so they must stay distinct from each other and from any other codes
     * the host activity uses.
     */
    private static final int REQ_CAMERA_PHOTO = 439910000;
    private static final int REQ_PICK_IMAGE = 439910001;
    private static final int REQ_CROP_IMAGE = 439910002;

    /**
     * Single shared instance, created on the first getInstance call; all state below is per
     * instance, so every caller shares it.
     */
    private static ImagePicker instance = null;

    /**
     * Set by pickImage, takePhoto, cropImage and setActivity; the upload methods take no activity
     * and fail with "Activity is null" until one of those has run.
     */
    private Activity activity = null;
    /**
     * Overwritten by pickImage, takePhoto, cropImage and both upload methods; downloadImage calls
     * its own listener parameter instead. Result callbacks read this field at the moment they
     * fire.
     */
    private SsjjHaiWaiListener listener;

    /**
     * URIs kept between starting an activity and receiving its result: cameraUri and cropUri are
     * the outputs, deleted on cancel and sent in the media-scan broadcast on success;
     * cropSourceUri is the crop input granted to crop activities; pickedUri is the last URI
     * returned by a pick.
     */
    private Uri cameraUri;
    private Uri pickedUri;
    private Uri cropSourceUri;
    private Uri cropUri;

    /**
     * Requested output paths, replaced by the path FileRequest actually resolves, and reported
     * back to the listener on success.
     */
    private String cameraOutputPath = "";
    private String cropOutputPath = "";

    /**
     * When true, a successful crop result is uploaded instead of returned as a path; getInstance
     * resets it to false on every call.
     */
    private static boolean cropFallback = false;

    /**
     * Maps a lowercase device brand to a gallery package, read by startCrop to steer the crop
     * intent to that package when it is installed; several brands share one package.
     */
    private static final Map<String, String> galleryPackageMap = new HashMap<>();

    static {
        //小米
        galleryPackageMap.put("xiaomi", "com.miui.gallery");
        //小米
        galleryPackageMap.put("poco", "com.miui.gallery");
        //小米
        galleryPackageMap.put("redmi", "com.miui.gallery");
        //三星
        galleryPackageMap.put("samsung", "com.sec.android.gallery3d");
        //华為
        galleryPackageMap.put("huawei", "com.huawei.photos");
        //荣耀
        galleryPackageMap.put("honor", "com.huawei.photos");
        //oppo
        galleryPackageMap.put("oppo", "com.coloros.gallery3d");
        //realme
        galleryPackageMap.put("realme", "com.coloros.gallery3d");
        //vivo
        galleryPackageMap.put("vivo", "com.vivo.gallery");
        //传音Tecno
        galleryPackageMap.put("tecno", "com.transsion.gallery");
    }

    /**
     * Resets cropFallback before returning, so each caller starts with crop results reported as
     * paths. The check, lock, check sequence creates the instance once even when two threads make
     * the first call together.
     */
    public static ImagePicker getInstance() {
        cropFallback = false;
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    /**
     * Lets the host set the activity used by uploadImage and uploadImageWithParams, which take
     * none themselves.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 选择本地图片
     */
    public void pickImage(Activity activity, final SsjjHaiWaiListener listener) {
        // A null activity is reported as code 1 with the localized parameter-error text, and
        // nothing else happens.
        if (activity == null) {
            if (listener != null) {
                listener.onCallback(1, BaseLanguageUtils.getValue("參數錯誤"), new SsjjHaiWaiParams());
            }
            return;
        }

        this.activity = activity;
        this.listener = listener;

        // Both the target and the running OS must be API 33 or higher; then no storage permission
        // is requested and the in-app media selector is used instead of ACTION_PICK. Either side
        // below 33 takes the permission path.
        if (Ut.getTargetVersion(activity) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU) {
            launchMediaSelector(activity);
        } else {
            // ACTION_PICK on the images collection is opened only when the permission result code
            // is 0; the picked URI comes back under REQ_PICK_IMAGE.
            PermissionHelper.requestPermissions(this.activity, BaseLanguageUtils.getValue("打開相冊功能需要授予SD卡讀寫許可權"), new PermissionType[]{PermissionType.IMAGE}, new SsjjHaiWaiListener() {
                @Override
                public void onCallback(int resultCode, String message, SsjjHaiWaiParams params) {
                    if (resultCode == 0) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ImagePicker.this.activity.startActivityForResult(intent, REQ_PICK_IMAGE);
                    }
                }
            });
        }
    }

    /**
     * 相机拍照
     *
     * @param outputPath 保存路径 完整路径
     * @param params     保存图片的文件类型
     */
    public void takePhoto(Activity activity, final String outputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        // A null activity, or an output path that is null, blank or on unmounted external storage,
        // fails with code 1 before any permission prompt.
        if (activity == null || !checkOutputPath(outputPath)) {
            if (listener != null) {
                listener.onCallback(1, BaseLanguageUtils.getValue("參數錯誤"), new SsjjHaiWaiParams());
            }
            return;
        }

        this.activity = activity;
        this.listener = listener;
        // Stored before the permission prompt because the callback may run later and reads the
        // field, not the parameter.
        this.cameraOutputPath = outputPath;

        PermissionHelper.requestCameraPermission(activity, new SsjjHaiWaiListener() {
            @Override
            public void onCallback(int resultCode, String message, SsjjHaiWaiParams callbackParams) {
                if (resultCode == 0) {
                    String fileType;
                    // The file type comes from hw_param_camera_fileType after FileTypeUtils
                    // parsing; null params, a missing key or a type that parses to empty all use
                    // the default type.
                    if (params == null) {
                        fileType = FileTypes.getDefaultType();
                    } else {
                        String type = params.get("hw_param_camera_fileType");
                        fileType = Ut.isStringEmpty(FileTypeUtils.parseFileType(type)) ? FileTypes.getDefaultType() : FileTypeUtils.parseFileType(type);
                    }

                    // Cleared first so a URI left over from an earlier photo is never passed to
                    // the camera when FileRequest fails this time.
                    cameraUri = null;
                    try {
                        FileResult fileResult = FileRequest.create(ImagePicker.this.activity, ImagePicker.this.cameraOutputPath, fileType)
                                .build();
                        cameraUri = fileResult.getUri();
                        // The stored path becomes the one FileRequest resolved, which is what the
                        // success callback later reports.
                        cameraOutputPath = fileResult.getPath();
                    } catch (FileException e) {
                        Ut.logBaseException("ssjjImg", e);
                    }

                    if (cameraUri == null) {
                        Ut.logBaseE("获得Uri为空");
                        if (listener != null) {
                            listener.onCallback(1, "Uri is NULL", new SsjjHaiWaiParams());
                        }
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The grant flags and EXTRA_OUTPUT let the camera app write the full image
                        // into the prepared file rather than return a thumbnail.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        try {
                            // Starting can throw, for example when no activity handles the capture
                            // action; that is reported as code 1 "internal error".
                            ImagePicker.this.activity.startActivityForResult(intent, REQ_CAMERA_PHOTO);
                        } catch (Throwable e) {
                            Ut.logBaseException(e);
                            if (listener != null) {
                                listener.onCallback(1, "internal error", new SsjjHaiWaiParams());
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onCallback(1, "permission deny", new SsjjHaiWaiParams());
                    }
                }
            }
        });

    }

    /**
     * 裁剪图片
     *
     * @param inputPath  裁剪的图片文件路径
     * @param outputPath 裁剪的目标文件路径
     * @param params     裁剪参数
     * @param listener   裁剪后的路径回调
     */
    public void cropImage(Activity activity, String inputPath, String outputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        // Both paths must be non-blank and external storage must be mounted; otherwise code 1 is
        // reported and no state changes.
        if (activity == null || !checkPathsValid(inputPath, outputPath)) {
            if (listener != null) {
                listener.onCallback(1, BaseLanguageUtils.getValue("參數錯誤"), new SsjjHaiWaiParams());
            }
            return;
        }
        this.listener = listener;
        this.activity = activity;
        this.cropOutputPath = outputPath;
        // Under scoped storage, an output that Ut classes as private is moved to the public
        // Pictures folder under the same file name, e.g. ".../out.jpg" becomes "<external
        // root>/Pictures/out.jpg", so cropOutputPath then differs from the caller's path.
        if (Ut.isOpenScopeStorage(activity)) {
            if (Ut.isPrivatePath(this.activity, Ut.convertUnifiedRootPath(this.activity, outputPath))) {
                cropOutputPath = Ut.getExStorageRootPath(activity) + File.separator + Environment.DIRECTORY_PICTURES + File.separator + Ut.getFileName(cropOutputPath);
            }
        }

        // Same API 33 gate as pickImage: with both target and OS at 33 or higher no permission is
        // requested; a denied request ends with code 1 "permission deny".
        if (Ut.getTargetVersion(this.activity) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU) {
            //android 13版本
            startCrop(inputPath, params, listener);
        } else {
            PermissionHelper.requestPermissions(this.activity,
                    BaseLanguageUtils.getValue("打開相冊功能需要授予SD卡讀寫許可權"),
                    new PermissionType[]{PermissionType.IMAGE},
                    new SsjjHaiWaiListener() {
                        @Override
                        public void onCallback(int resultCode, String message, SsjjHaiWaiParams callbackParams) {
                            if (resultCode == 0) {
                                startCrop(inputPath, params, listener);
                            } else {
                                if (listener != null) {
                                    listener.onCallback(1, "permission deny", new SsjjHaiWaiParams());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 图片上传接口【支持图片压缩】
     */
    public void uploadImageWithParams(final String inputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        // The listener is stored before the activity check, so even this failure goes to it, and
        // later upload callbacks read it too.
        this.listener = listener;
        if (activity == null) {
            if (listener != null) {
                listener.onCallback(1, "Activity is null", new SsjjHaiWaiParams());
            }
            return;
        }
        // hw_param_imageIsCompress is parsed with true passed as the fallback; the 200 by 200
        // defaults apply whenever no valid custom size is given.
        boolean isCompress = Ut.parseBoolean(params.get("hw_param_imageIsCompress"), true);
        String useType = params.get("hw_param_imageType");
        String areaId = params.get("hw_param_areaId");
        int width = 200;
        int height = 200;
        if (isCompress) {
            String customSize = params.get("hw_param_imageCustomSize");
            if (!Ut.isStringEmpty(customSize)) {
                // The size is "width*height". "300*400" gives 300 by 400; a side under 10 falls
                // back to 200, so "5*400" gives 200 by 400; "1*2*3" splits into three parts and
                // keeps 200 by 200. Width is assigned before height is parsed, so "300*abc" ends
                // at 300 by 200 after the toast.
                if (customSize.contains("*")) {
                    try {
                        String[] numbers = customSize.split("\\*");

                        if (numbers.length == 2) {
                            width = Integer.parseInt(numbers[0]) < 10 ? 200 : Integer.parseInt(numbers[0]);
                            height = Integer.parseInt(numbers[1]) < 10 ? 200 : Integer.parseInt(numbers[1]);
                        }
                    } catch (Exception e) {
                        Ut.logBaseException("ssjjImg", e);
                        Ut.toastMsg(activity, "customSize format is error");
                    }
                } else {
                    // A value without "*" shows a toast and keeps the defaults.
                    Ut.toastMsg(activity, "customSize format is error");
                }
            }
        }
        // areaId from hw_param_areaId travels to uploadBitmap, where a non-empty value becomes the
        // area_id header.
        checkPermissionAndUpload(inputPath, useType, areaId, width, height, isCompress);
    }

    /**
     * 图片上传接口【支持图片压缩】
     */
    public void uploadImage(String inputPath, String type, SsjjHaiWaiParams params, boolean isCompress, SsjjHaiWaiListener listener) {
        this.listener = listener;
        if (activity == null) {
            if (listener != null) {
                listener.onCallback(1, "Activity is null", new SsjjHaiWaiParams());
            }
            return;
        }
        // Same sizing rule as uploadImageWithParams, but read from imgWidth and imgHeight: both
        // keys must be present, and each value under 10 becomes 200, so "8" and "300" give 200 by
        // 300. A parse failure is only printed and keeps whatever was assigned before it.
        int width = 200;
        int height = 200;
        if (isCompress) {
            if (params != null) {
                try {
                    if (params.get("imgWidth") != null && params.get("imgHeight") != null) {
                        width = Integer.parseInt(params.get("imgWidth")) < 10 ? 200 : Integer.parseInt(params.get("imgWidth"));
                        height = Integer.parseInt(params.get("imgHeight")) < 10 ? 200 : Integer.parseInt(params.get("imgHeight"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Passes an empty areaId, so this entry point never adds an area_id header.
        checkPermissionAndUpload(inputPath, type, "", width, height, isCompress);
    }

    /**
     * 下载远程图片
     *
     * @param url      网络地址
     */
    public void downloadImage(final Activity activity, final String url, final SsjjHaiWaiListener listener) {
        // The work is handed to ThreadPoolUtils, so the listener is called from whichever thread
        // runs it rather than from this call. Only the connect timeout is set, at 6 seconds.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                HttpURLConnection conn = null;
                try {
                    URL fileUrl = new URL(url);
                    conn = (HttpURLConnection) fileUrl
                            .openConnection();
                    conn.setConnectTimeout(6 * 1000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // The decoded Bitmap is passed as an object under imageData. Any exception,
                    // including a bad URL or an HTTP error status raised by getInputStream, gives
                    // code 1 with the same params object.
                    params.addObj("imageData", bitmap);
                    if (listener != null) {
                        listener.onCallback(0, "successful", params);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onCallback(1, BaseLanguageUtils.getValue("失败"), params);
                    }
                } finally {
                    if (conn != null) {
                        // The connection is released on every path, success or failure.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The host activity must call this from its own onActivityResult; request codes not listed
     * here are ignored in every branch because no switch has a default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Each success case clears params and fills one key: hw_param_camera_outputPath,
            // hw_param_local_outputPath or hw_param_crop_outputPath.
            SsjjHaiWaiParams params = new SsjjHaiWaiParams();
            String savePath = "";
            switch (requestCode) {
                case REQ_CAMERA_PHOTO: {//拍照的回调
                    params.clear();
                    params.add("hw_param_camera_outputPath", cameraOutputPath);
                    if (listener != null) {
                        listener.onCallback(0, "拍照成功", params);
                    }
                    // After the listener runs, the media scanner is asked to index the new photo
                    // through cameraUri.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
                }
                break;
                case REQ_PICK_IMAGE: {//选择本地图片的回调

                    // The path comes from the returned URI via queryFilePath; a null intent or
                    // null data leaves savePath empty, and that empty string is what gets
                    // reported.
                    if (data != null) {
                        pickedUri = data.getData();
                        if (pickedUri != null) {
                            savePath = queryFilePath(activity, pickedUri);
                        }
                    }

                    // When both target and OS are API 33 or higher, the picked file is copied into
                    // the app's "pick" directory. The current time goes between the base name and
                    // the extension, so "IMG_1.jpg" becomes "IMG_1<time>.jpg" and repeat picks do
                    // not overwrite each other. If the copy fails, the original savePath is
                    // reported.
                    if (Ut.getTargetVersion(activity) >= Build.VERSION_CODES.TIRAMISU && Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU) {
                        try {
                            String fileName = FileUtils.getBaseName(savePath)
                                    + Ut.getCurrentTime() + "."
                                    + FileUtils.getFileExtension(savePath);
                            File cloneFile = new File(activity.getExternalFilesDir("pick"), fileName);
                            if (FileUtils.copyFile(savePath, cloneFile.getPath())) {
                                Ut.logBaseI("cloneFile:" + cloneFile.getAbsolutePath());
                                savePath = cloneFile.getPath();
                            }
                        } catch (Exception e) {
                            Ut.logBaseException(e);
                        }
                    }

                    params.clear();
                    params.add("hw_param_local_outputPath", savePath);


                    if (listener != null) {
                        listener.onCallback(0, "选择图片成功", params);
                    }
                }
                break;
                case REQ_CROP_IMAGE: {//图片裁剪的回调
                    // With cropFallback set, the cropped file goes into uploadImage with
                    // compression at 200 by 200 and an empty type (so "1"), and the current
                    // listener then receives the upload result instead of a path.
                    if (cropFallback) {
                        uploadImage(cropOutputPath, null, null, true, listener);
                    } else {
                        params.clear();
                        params.add("hw_param_crop_outputPath", cropOutputPath);
                        if (listener != null) {
                            listener.onCallback(0, "裁剪成功", params);
                        }
                        // cropUri is a file URI built from cropOutputPath, so the scan broadcast
                        // refers to the same file reported to the listener.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cropUri));
                    }
                }
                break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel the listener gets code 2. The camera target and the crop output are
            // deleted; the crop's input image is kept.
            switch (requestCode) {
                case REQ_CAMERA_PHOTO:
                    notifyCancel();
                    // The camera's target file was created by FileRequest before launch, so a
                    // cancel would otherwise leave an empty file behind.
                    FileUtils.deleteUri(activity, cameraUri);
                    break;
                case REQ_PICK_IMAGE:
                    notifyCancel();
                    break;
                case REQ_CROP_IMAGE:
                    notifyCancel();
                    FileUtils.deleteUri(activity, cropUri);
                    break;
            }
        } else {
            // Any result code other than OK or CANCELED reports code 1 with null params, unlike
            // the success and cancel paths, which always pass a params instance.
            switch (requestCode) {
                case REQ_CAMERA_PHOTO:
                    if (listener != null) {
                        listener.onCallback(1, "pickImageFromCamera failed", null);
                    }
                    break;
                case REQ_PICK_IMAGE:
                    if (listener != null) {
                        listener.onCallback(1, "pickImageFromLocal failed", null);
                    }
                    break;
                case REQ_CROP_IMAGE:
                    if (listener != null) {
                        listener.onCallback(1, "pickImageFromCrop failed", null);
                    }
                    break;
            }
        }
    }


    /**
     * 校验存储权限并上传
     *
     * @param localPath  图片本地路径
     * @param type       图片类型，为空时使用"1"
     * @param areaId     分区id
     * @param isCompress 是否压缩
     */
    private void checkPermissionAndUpload(final String localPath, final String type, final String areaId, final int width, final int height, final boolean isCompress) {
        // Same API 33 gate as the picker flows; here a denied permission reports code 1 with null
        // params.
        if (Ut.getOsVersion() >= Build.VERSION_CODES.TIRAMISU && Ut.getTargetVersion(this.activity) >= Build.VERSION_CODES.TIRAMISU) {
            scaleAndUpload(localPath, type, areaId, width, height, isCompress);
        } else {
            PermissionHelper.requestPermissions(this.activity, BaseLanguageUtils.getValue("上傳圖片功能需要授予SD卡讀寫許可權"), new PermissionType[]{PermissionType.IMAGE}, new SsjjHaiWaiListener() {
                @Override
                public void onCallback(int resultCode, String message, SsjjHaiWaiParams callbackParams) {
                    if (resultCode == 0) {
                        scaleAndUpload(localPath, type, areaId, width, height, isCompress);
                    } else {
                        if (listener != null) {
                            listener.onCallback(1, "permission deny", null);
                        }
                    }
                }
            });
        }
    }

    /**
     * isCompress chooses between an exact resize to width by height and the file's own pixel size;
     * the log line shows which size is uploaded.
     */
    private void scaleAndUpload(String localPath, String type, String areaId, int width, int height, boolean isCompress) {

        Bitmap bitmap = null;
        if (isCompress) {
            bitmap = decodeScaledFile(localPath, width, height);
        } else {
            bitmap = decodeFile(localPath);
        }
        // a missing file yields null; uploadBitmap reports that to the listener
        if (bitmap != null) {
            Ut.logBaseI("ssjjImg", "width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
        }
        uploadBitmap(bitmap, type, areaId);
    }

    private void startCrop(String inputPath, SsjjHaiWaiParams params, SsjjHaiWaiListener listener) {
        // The crop source comes from Ut.getFileUri, while the output URI below is a plain file
        // URI; only the source is granted to crop activities.
        cropSourceUri = Ut.getFileUri(this.activity, new File(inputPath));
        Intent intent = new Intent();
        // The intent uses the unofficial crop action with string-keyed extras, so which of them
        // take effect depends on the app that handles it. "return-data" set to false asks for the
        // output in EXTRA_OUTPUT rather than a bitmap in the result.
        intent.setAction("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(cropSourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        applyCropParams(intent, params);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);

        // The map key is an exact lowercase match on Build.BRAND; a brand not in the map skips the
        // search and the system chooses the handler.
        String brand = Build.BRAND.toLowerCase();
        String packageName = galleryPackageMap.get(brand);

        // prefer the brand's own gallery app for cropping when it is installed
        matchGallery:
        if (!Ut.isStringEmpty(packageName)) {
            try {
                List<ResolveInfo> pickList = this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                Iterator<ResolveInfo> iterator = pickList.iterator();

                ResolveInfo res;
                // Walks the resolved activities until one's package contains the mapped name;
                // running out breaks past the whole block and leaves the intent without a
                // component. On a match, the source URI is granted to that package and the intent
                // is pinned to its activity.
                do {
                    if (!iterator.hasNext()) {
                        break matchGallery;
                    }

                    res = iterator.next();
                } while (!res.activityInfo.packageName.contains(packageName));

                String targetClass = res.activityInfo.name;
                this.activity.grantUriPermission(res.activityInfo.packageName, cropSourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, targetClass));
            } catch (Throwable e) {
                // Any failure here is only printed, and the intent then goes out unpinned.
                e.printStackTrace();
            }
        }

        // The crop output type follows the same rule as the camera's, read from
        // hw_param_crop_fileType.
        String fileType;
        if (params == null) {
            fileType = FileTypes.getDefaultType();
        } else {
            String type = params.get("hw_param_crop_fileType");
            fileType = Ut.isStringEmpty(FileTypeUtils.parseFileType(type)) ? FileTypes.getDefaultType() : FileTypeUtils.parseFileType(type);

        }
        // Reset before building, so a failed FileRequest leaves null and takes the "the picture
        // path is error" branch instead of reusing the previous crop target.
        cropUri = null;
        try {
            FileResult fileResult = FileRequest.create(this.activity, cropOutputPath, fileType)
                    .build();
            cropOutputPath = fileResult.getPath();
            cropUri = Uri.fromFile(new File(cropOutputPath));
            Ut.logBaseI("ssjjImg", "Crop Uri：" + cropUri);
        } catch (FileException e) {
            Ut.logBaseException("ssjjImg", e);
        }

        if (cropUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            // The outputFormat extra is set to JPEG independently of the fileType chosen above.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Grants read and write on the source URI to every activity that can handle the
            // intent, which covers the case where no brand gallery was pinned.
            grantUriPermissions(intent, cropSourceUri);
            if (this.activity != null) {
                try {
                    this.activity.startActivityForResult(intent, REQ_CROP_IMAGE);
                } catch (Throwable e) {
                    DebugLog.logBaseInfo("当前uid：" + android.os.Process.myUid());
                    Ut.logBaseException(e);
                    if (listener != null) {
                        listener.onCallback(1, "internal error", new SsjjHaiWaiParams());
                    }
                }
            } else {
                if (listener != null) {
                    listener.onCallback(1, "internal error", new SsjjHaiWaiParams());
                }
            }
        } else {
            if (listener != null) {
                listener.onCallback(1, "the picture path is error", new SsjjHaiWaiParams());
            }
        }
    }

    /**
     * Queries all activities matching the intent with MATCH_DEFAULT_ONLY and grants each package
     * read and write on the URI; an empty list grants nothing.
     */
    private void grantUriPermissions(Intent intent, Uri uri) {
        List<ResolveInfo> resInfoList = activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Android 13.x 启动媒体选择器
     */
    private void launchMediaSelector(Activity activity) {
        // SelMIMEActivity is started with type "image" under REQ_PICK_IMAGE, so its result goes
        // through the same pick branch as ACTION_PICK, including the API 33 copy into the "pick"
        // folder.
        Intent intent = new Intent(activity, SelMIMEActivity.class);
        intent.putExtra("type", "image");
        activity.startActivityForResult(intent, REQ_PICK_IMAGE);
    }

    private void uploadBitmap(Bitmap bitmap, String type, String areaId) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect and the upload keeps every
            // pixel of the decoded or scaled bitmap. A null bitmap throws here and ends in the
            // catch at the bottom.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapByte = bos.toByteArray();
            if (Ut.isStringEmpty(type)) {
                type = "1";
            }

            // The common request params are set first; the upload-specific params and the server
            // and role ids from AppInfo are added after them.
            RequestInfo requestInfo = AppInfo.getInstance().getCommonHttpRequestInfo("", false, true);

            HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                    .url(ApiUrls.sUploadImgUrl)
                    .method(HttpRequest.HttpMethod.POST)
                    .setCacheEnabled(false)
                    .params(requestInfo.getParams())
                    .param("use_type", type)
                    .param("file_key", "input_upload_file")
                    .param("name", "1")
                    .param("public", "yes")
                    .param("server_id", AppInfo.getInstance().getServerId())
                    .param("role_id", AppInfo.getInstance().getRoleId())
                    .uploadFile("input_upload_file", ApiUrls.sUploadImgUrl, bitmapByte, new HttpCallback() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            String message = response.getBody();
                            ResponseParser.parse(message, new ResponseParser.ParseCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject object) {
                                    SsjjHaiWaiParams resParams = new SsjjHaiWaiParams();
                                    // A missing user_img_id or url becomes an empty string; each
                                    // value is sent under both an hw_param_ key and a plain key
                                    // (imageId, url), so either naming can be read.
                                    String imgId = Ut.getJsonString(object, "user_img_id", "");
                                    String url = Ut.getJsonString(object, "url", "");
                                    resParams.add("hw_param_imageId", imgId);
                                    resParams.add("hw_param_imageUrl", url);
                                    resParams.add("imageId", imgId);
                                    resParams.add("url", url);
                                    Ut.logBaseI("ssjjImg", "url = " + url);
                                    if (listener != null) {
                                        // The success callback passes the raw response body as its
                                        // message.
                                        listener.onCallback(0, message, resParams);
                                    }

                                }

                                @Override
                                public void onFailed(String msg, JSONObject object) {
                                    if (listener != null) {
                                        listener.onCallback(1, msg, new SsjjHaiWaiParams());
                                    }
                                    // Parse failures and parse exceptions report to the listener
                                    // and then to ReportManager with one error code; transport
                                    // failures below use a different code.
                                    ReportManager.getInstance().reportError(106005, msg);
                                }

                                @Override
                                public void onException(Exception exception) {
                                    if (listener != null) {
                                        listener.onCallback(1, exception.getMessage(), new SsjjHaiWaiParams());
                                    }
                                    ReportManager.getInstance().reportError(106005, exception.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onFailure(HttpError error) {
                            if (listener != null) {
                                listener.onCallback(1, error.getMessage(), new SsjjHaiWaiParams());
                            }
                            ReportManager.getInstance().reportError(206006, error.getMessage());
                        }
                    })
                    .build();
            // The area header is added to the built request before execute sends it; an empty or
            // null areaId adds nothing.
            if (!Ut.isStringEmpty(areaId)) {
                httpRequest.getRequestInfo().addHeader("area_id", areaId);
            }
            HttpHelper.getInstance().execute(httpRequest);
        } catch (Exception e) {
            // Any exception thrown while encoding, building or queuing the request ends here as
            // code 1.
            if (listener != null) {
                listener.onCallback(1, "无法找到图片", new SsjjHaiWaiParams());
            }
        }
    }

    /**
     * Cancel is the only path that uses result code 2, always with an empty params object.
     */
    private void notifyCancel() {
        SsjjHaiWaiParams params = new SsjjHaiWaiParams();
        if (listener != null) {
            listener.onCallback(2, "user cancel", params);
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. When the cursor is null or empty, the
     * column value is null, or no file exists at that path, it returns uri.getPath() instead; e.g.
     * with no cursor the path stays "", which does not exist, so the URI's own path is returned.
     */
    private String queryFilePath(Activity activity, Uri uri) {
        String path = "";
        String[] fileProj = {MediaStore.Images.Media.DATA};
        // 好像是android多媒体数据库的封装接口，具体的看Android文档
        Cursor cursor = activity.getContentResolver().query(uri, fileProj, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor
                        .getColumnIndex(fileProj[0]);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (path == null || !new File(path).exists()) {
            return uri.getPath();
        }
        return path;
    }

    private boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED passes; read-only or removed storage counts as unmounted.
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Decodes at full size with no scaling. A missing file throws, is printed and gives null;
     * undecodable data makes decodeStream return null directly.
     */
    private Bitmap decodeFile(String filename) {
        try (FileInputStream input = new FileInputStream(filename)) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Decodes the whole file, then resizes to exactly width by height without keeping the aspect
     * ratio or filtering, so a 1000 by 500 photo at the defaults becomes 200 by 200. If decoding
     * returns null, createScaledBitmap throws and the method returns null.
     */
    private Bitmap decodeScaledFile(String filename, int width, int height) {
        try (FileInputStream input = new FileInputStream(filename)) {
            Bitmap bmp = BitmapFactory.decodeStream(input);
            bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断输出路径是否可用
     */
    private boolean checkOutputPath(String output) {
        // Whitespace-only counts as empty; external storage must also be mounted, and it is
        // checked after the path.
        if (output == null || output.trim().length() == 0) {
            Ut.logBaseE("ssjjImg", "输出路径不可为空");
            return false;
        }
        if (!isSdCardMounted()) {
            Ut.logBaseE("ssjjImg", "沒有SD卡");
            return false;
        }
        return true;
    }

    /**
     * 检查输入以及输出路径是否可用
     */
    private boolean checkPathsValid(String input, String output) {
        // The input is checked before the output, so when both are bad only the input message is
        // logged.
        if (input == null || input.trim().length() == 0) {
            Ut.logBaseE("ssjjImg", "输入路径不可为空");
            return false;
        }
        if (output == null || output.trim().length() == 0) {
            Ut.logBaseE("ssjjImg", "输出路径不可为空");
            return false;
        }
        if (!isSdCardMounted()) {
            Ut.logBaseE("ssjjImg", "沒有SD卡");
            return false;
        }
        return true;
    }


    /**
     * Each pair is applied only when both of its keys are present. Values parse as doubles and are
     * truncated, so "1.9" becomes 1 and "0.5" becomes 0, which fails the positive check and shows
     * a toast; a non-number shows the parse-error toast, and neither extra of that pair is added.
     */
    private void applyCropParams(Intent intent, SsjjHaiWaiParams params) {
        if (params != null) {
            //裁剪图片的X轴与Y轴的比例，正整数
            if (params.get("hw_param_crop_aspectW") != null && params.get("hw_param_crop_aspectH") != null) {
                try {
                    int aspectX = Double.valueOf(params.get("hw_param_crop_aspectW")).intValue();
                    int aspectY = Double.valueOf(params.get("hw_param_crop_aspectH")).intValue();
                    if (aspectX > 0 && aspectY > 0) {
                        intent.putExtra("aspectX", aspectX);
                        intent.putExtra("aspectY", aspectY);
                        Ut.logBaseI("ssjjImg", "aspectX = " + aspectX);
                        Ut.logBaseI("ssjjImg", "aspectY = " + aspectY);
                    } else {
                        Ut.showLogToast(activity, "裁剪比例参数需大于0");
                    }
                } catch (Exception e) {//解析出错
                    Ut.showLogToast(activity, "裁剪比例参数解析错误，请检查是否参数符合要求");
                }
            }
            //裁剪后生成图片的宽度与高度，正整数
            if (params.get("hw_param_crop_outputW") != null && params.get("hw_param_crop_outputH") != null) {
                try {
                    int outputX = Double.valueOf(params.get("hw_param_crop_outputW")).intValue();
                    int outputY = Double.valueOf(params.get("hw_param_crop_outputH")).intValue();
                    if (outputX > 0 && outputY > 0) {
                        intent.putExtra("outputX", outputX);
                        intent.putExtra("outputY", outputY);
                        Ut.logBaseI("ssjjImg", "outputX = " + outputX);
                        Ut.logBaseI("ssjjImg", "outputY = " + outputY);
                    } else {
                        Ut.showLogToast(activity, "图片尺寸参数需大于0");
                    }
                } catch (Exception e) {//解析出错
                    Ut.showLogToast(activity, "图片尺寸参数解析错误，请检查是否参数符合要求");
                }
            }
        }
    }

}
