package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.welvaren.base.plugin.base.SelMIMEActivity;
import com.welvaren.utils.common.permission.core.activity.FNGrantActivity;

import demo.MainActivity;
import demo.SdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import testenv.Game;

/** J21, J22, J32 and the image mends, from FNSDK.invoke / demo.SdkManager to ImagePicker and the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesJobsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private Game game;
    private MainActivity main;
    private final List<Object[]> answers = new ArrayList<Object[]>();

    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Game.start();
        assertTrue(game.initSDK());
        main = game.activity;
    }

    @After
    public void stop() {
        game.stop();
    }

    private void call(String name, String... keyValues) {
        FNParam param = new FNParam();
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put(keyValues[i], keyValues[i + 1]);
        }
        FNSDK.invoke(name, param, (code, msg, p) -> answers.add(new Object[]{code, msg, p}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next FN answer: its code, then its param. */
    private FNParam answer(int code) {
        assertTrue(Game.await(() -> !answers.isEmpty()));
        Object[] a = answers.remove(0);
        assertEquals(a[1].toString(), code, a[0]);
        return (FNParam) a[2];
    }

    private IntentForResult started() {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private static void writePng(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void j21_pickCropUploadAndGetTheHeadImage() throws Exception {
        File photo = new File(main.getExternalFilesDir(null), "photo.png");
        writePng(new FileOutputStream(photo), 300, 200);

        call("hw_api_pickImageFromLocal");
        IntentForResult selector = started();
        SelMIMEActivity picker = Robolectric.buildActivity(SelMIMEActivity.class, selector.intent).setup().get();
        IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, system.intent.getAction());
        assertEquals("image/*", system.intent.getType());
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(selector.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String picked = answer(1).get("hw_param_local_outputPath");
        assertTrue(picked, picked.contains("/pick/photo") && new File(picked).length() == photo.length());

        call("hw_api_pickImageFromCrop", "hw_param_imagePath", picked, "hw_param_crop_outputPath", "crop.png",
                "hw_param_crop_outputW", "100", "hw_param_crop_outputH", "100");
        IntentForResult crop = started();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(100, crop.intent.getIntExtra("outputX", 0));
        try (InputStream in = main.getContentResolver().openInputStream(crop.intent.getData())) {
            assertEquals(new File(picked).length(), in.readAllBytes().length);
        }
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new FileOutputStream(output.getPath()), 100, 100);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        String cropped = answer(1).get("hw_param_crop_outputPath");
        assertEquals(output.getPath(), cropped);

        call("hw_api_uploadHeadImage", "hw_param_imagePath", cropped, "hw_param_imageCustomSize", "64*64");
        FNParam uploaded = answer(1);
        byte[] stored = game.server.received("/image/upload").get(0).files.get("input_upload_file");
        assertEquals(64, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

        call("hw_api_getHeadImage", "hw_param_imageUrl", uploaded.get("hw_param_imageUrl"));
        Bitmap head = (Bitmap) answer(1).getObj("hw_param_imageData");
        assertEquals(64, head.getHeight());
        assertEquals(Color.BLUE, head.getPixel(10, 10));
    }

    @Test
    public void j22_bothPermissionNamesRunTheChain() {
        call("checkPermissionsHW", "permissions", CAMERA);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(reason).getMessage()).contains("相机"));
        reason.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("[" + CAMERA + "]", String.valueOf(answer(1).getObj("key_deny_permission")));

        call("checkPermissions", "permissions", CAMERA, "needShowCustomRequestDialog", "false");
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(FNGrantActivity.class.getName(), request.getComponent().getClassName());
        FNGrantActivity grant = Robolectric.buildActivity(FNGrantActivity.class, request).setup().get();
        assertEquals(CAMERA, shadowOf(grant).getLastRequestedPermission().requestedPermissions[0]);
        grant.onRequestPermissionsResult(1001, new String[]{CAMERA}, new int[]{0});
        assertEquals("[" + CAMERA + "]", String.valueOf(answer(0).getObj("key_grant_permission")));
    }

    @Test
    public void j32_avatarPhotoAndGalleryAnswerJs() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(CAMERA);
        SdkManager.takePhoto("");
        IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", target.getScheme());
        writePng(main.getContentResolver().openOutputStream(target), 50, 50);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String photo = new File(main.getExternalCacheDir(), "touxiang.jpg").getPath();
        assertTrue(game.awaitJs("takePhotoBack").contains("{\"code\":1,\"msg\":\"pick image from camera success\",\"path\":\""
                + photo.replace("/", "\\/") + "\"}"));
        assertTrue(new File(photo).length() > 0);

        SdkManager.selectSystemImg("");
        shadowOf(main).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertTrue(game.awaitJs("selectSystemImgBack").contains("\"code\":0,\"msg\":\"pick image from local failed: user cancel\""));
    }

    @Test
    public void mend_aPickThatCannotBeCopiedKeepsItsOwnPath() {
        String missing = new File(main.getExternalFilesDir(null), "gone.png").getPath();
        call("hw_api_pickImageFromLocal");
        shadowOf(main).receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + missing)));
        assertEquals(missing, answer(1).get("hw_param_local_outputPath"));
    }

    @Test
    public void mend_aCropWithoutOutputTargetIsNotSentToTheLastTarget() throws Exception {
        File input = new File(main.getExternalFilesDir(null), "in.png");
        writePng(new FileOutputStream(input), 20, 20);
        call("hw_api_pickImageFromCrop", "hw_param_imagePath", input.getPath(), "hw_param_crop_outputPath", "first.png");
        shadowOf(main).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        answer(0);
        assertTrue("a cancelled crop keeps its input", input.exists());
        // a path no provider can resolve (a NUL in it): no output target this time
        call("hw_api_pickImageFromCrop", "hw_param_imagePath", input.getPath(), "hw_param_crop_outputPath", "bad\u0000.png");
        FNParam failed = answer(0);
        assertEquals(input.getPath(), failed.get("hw_param_crop_outputPath"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void mend_aRecreatedPickerOpensNoSecondPickerAndStillAnswers() {
        ActivityController<SelMIMEActivity> picker = Robolectric.buildActivity(SelMIMEActivity.class,
                new Intent(main, SelMIMEActivity.class).putExtra("type", "image")).setup();
        IntentForResult system = shadowOf(picker.get()).getNextStartedActivityForResult();
        picker.recreate();
        assertNull(shadowOf(picker.get()).getNextStartedActivityForResult());
        Uri photo = Uri.parse("file:///sdcard/a.png");
        shadowOf(picker.get()).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, shadowOf(picker.get()).getResultIntent().getData());
        assertTrue(picker.get().isFinishing());
    }

    @Test
    public void mend_cameraOnTarget33AsksForTheCameraOnly() {
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).applicationInfo.targetSdkVersion = 33;
        shadowOf(main.getApplication()).grantPermissions(CAMERA);
        call("hw_api_pickImageFromCamera", "hw_param_camera_outputPath", "shot.jpg");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().intent.getAction());
    }
}
