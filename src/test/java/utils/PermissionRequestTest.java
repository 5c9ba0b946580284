/*
 * Walks PermissionRequest through its stages on a Robolectric Activity. The stages are an
 * immediate grant, the reason dialog, the system request in FNGrantActivity, and the settings
 * guide. Every request sets a callback that writes "allGranted [granted] [denied]" into result, so
 * one string assertion checks the outcome. The helpers grant permissions through the shadow
 * application, press buttons or back on the latest AlertDialog, and idle the main looper so posted
 * handlers run. FNGrantActivity is built by hand from the intent the caller started, and it gets
 * its system answer by a direct onRequestPermissionsResult call with code 1001.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.welvaren.utils.common.permission.core.PermissionRequest;
import com.welvaren.utils.common.permission.core.activity.FNGrantActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The permission chain: check, reason dialog, system request in FNGrantActivity, settings guide. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private Activity activity;
    private String result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PermissionRequest.RequestParams request() {
        // Each request uses the custom dialog and allows the settings guide, so a denial leads on
        // to the guide.
        return new PermissionRequest().request(activity, CAMERA).setUseCustomDialog(true).setShowSettings(true)
                .setCallback((all, granted, denied) -> result = all + " " + granted + " " + denied);
    }

    private void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
    }

    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the handlers that the click posted to the main looper, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void grantedPermissionEndsAtOnce() {
        grantCamera();
        // A permission already held ends the chain inside start(), with no dialog shown.
        request().getOwner().start();
        assertEquals("true [" + CAMERA + "] []", result);
        // audio alone: no visual media permission joins it
        String audio = Manifest.permission.READ_MEDIA_AUDIO;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(audio);
        request().setPermissions(audio).getOwner().start();
        assertEquals("true [" + audio + "] []", result);
    }

    @Test
    public void backOnACancelableDialogCountsAsItsNegativeButton() {
        // With setCancelable(true), pressing back on the reason dialog denies the permission, just
        // as its negative button does.
        request().setCancelable(true).getOwner().start();
        back();
        assertEquals("false [] [" + CAMERA + "]", result);

        // Cleared so a value left by the previous step cannot satisfy the next assertion.
        result = null;
        request().setCancelable(true).getOwner().start();
        click(DialogInterface.BUTTON_POSITIVE);
        // Built from the intent the caller started, so the host receives the same extras the chain
        // put there.
        ActivityController<FNGrantActivity> host = Robolectric.buildActivity(FNGrantActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        host.get().onRequestPermissionsResult(1001, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // This back press is on the guide dialog that appears after the denial, and it also ends
        // the chain and finishes the host.
        back();
        assertEquals("false [] [" + CAMERA + "]", result);
        assertTrue(host.get().isFinishing());

        result = null;
        String background = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The launcher only calls task.proceed(), and pressing back on the dialog still denies the
        // background permission even with fine location granted.
        request().setPermissions(background).setCancelable(true)
                .setLauncher((a, code, task, asked, p) -> task.proceed()).getOwner().start();
        back();
        assertEquals("false [] [" + background + "]", result);
    }

    private static void back() {
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusingTheReasonDialogDenies() {
        request().getOwner().start();
        AlertDialog dialog = click(DialogInterface.BUTTON_NEGATIVE);
        // The reason dialog shows the built-in description of CAMERA when no message is set.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("相机:用于拍摄头像照片"));
        assertEquals("false [] [" + CAMERA + "]", result);
    }

    @Test
    public void deniedRequestOffersSettingsAndRechecksOnReturn() {
        request().setMessage("camera for the avatar").setHint("other text").getOwner().start();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FNGrantActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FNGrantActivity> host = Robolectric.buildActivity(FNGrantActivity.class, started).setup();
        List<String> asked = java.util.Arrays.asList(shadowOf(host.get()).getLastRequestedPermission().requestedPermissions);
        // Only the permission passed to request() is asked of the system.
        assertEquals(List.of(CAMERA), asked);
        host.get().onRequestPermissionsResult(1001, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog guide = click(DialogInterface.BUTTON_POSITIVE);
        // The guide shows the text given to setMessage, not the one given to setHint.
        assertEquals("camera for the avatar", String.valueOf(shadowOf(guide).getMessage()));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.get()).getNextStartedActivity().getAction());
        // No result is delivered while the user is away in the settings screen.
        assertEquals(null, result);

        grantCamera();
        // Pausing and resuming the host rechecks the permission; the lists come back empty here,
        // unlike on the immediate grant path.
        host.pause().resume();
        assertEquals("true [] []", result);
        assertTrue(host.get().isFinishing());
    }
}
