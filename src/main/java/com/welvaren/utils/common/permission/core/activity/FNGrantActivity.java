/*
 * Forwards every lifecycle and result callback to the one PermissionRequestHelper it owns, so the
 * activity itself keeps no request state. That helper lives exactly as long as this activity
 * instance.
 */
package com.welvaren.utils.common.permission.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Transparent host of a permission request: every callback goes to PermissionRequestHelper.
 */
public class FNGrantActivity extends Activity {

    private final PermissionRequestHelper helper = new PermissionRequestHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent before the helper resumes with it, when
        // an existing instance is reused.
        setIntent(intent);
        helper.resumeRequest(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so the helper's entries share the Bundle that onCreate later receives
        // back.
        helper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The helper tears down before super.onDestroy, the reverse of the other callbacks, which
        // call super first.
        helper.onDestroy();
        super.onDestroy();
    }
}
