/*
 * Game activity that sets up shared singletons on creation and forwards each lifecycle callback,
 * activity result, permission result and new intent to SsjjFNSDK. onCreate registers itself with
 * SdkManager and creates the splash dialog before starting the FN core and the ad, voice and
 * avatar managers.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanvelor.fnsdk.core.SsjjFNSDK;

/**
 * The game's activity: hosts the engine's view and forwards its lifecycle to the FN core.
 */
public class MainActivity extends Activity {
	/**
	 * Static so other classes can reach the dialog; replaced with a new one each time onCreate
	 * runs.
	 */
	public static SplashDialog mSplashDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		// Set before SsjjFNSDK and the managers start, so anything they call through SdkManager
		// already sees this activity.
		SdkManager.mMainActivity = this;
		mSplashDialog = new SplashDialog(this);
		SsjjFNSDK.getInstance().onCreate(this);
		AdManager.instance.start(this);
		VoiceManager.instance.start(this);
		// TouxiangManager keeps this activity for its image calls, so it must be started before JS
		// asks for an image.
		TouxiangManager.instance.start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SsjjFNSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SsjjFNSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SsjjFNSDK.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SsjjFNSDK.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SsjjFNSDK.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The FN core is told first, while the activity is still whole, and super.onDestroy runs
		// last.
		SsjjFNSDK.getInstance().onDestroy(this);
		super.onDestroy();
	}
}
