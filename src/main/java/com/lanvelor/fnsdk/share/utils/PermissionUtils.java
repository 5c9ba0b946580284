/*
 * Decides whether sharing an image needs external storage permission and, if it does, asks the FN
 * SDK to check it through the checkPermissions call. When no request is needed, the listener is
 * called at once with code 0, so callers can continue in the same callback either way.
 */
package com.lanvelor.fnsdk.share.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

public class PermissionUtils
{
	public static void doSharePermissionCheck(final Activity activity, final String imagePath, final SsjjFNListener listener)
	{
		// Image URLs and paths outside shared external storage skip the request and succeed at
		// once.
		if (!TextUtils.isEmpty(imagePath) && isPathNeedExternalReadPermission(activity, imagePath))
		{
			String[] permissions =
					{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
					};
			checkPermission(activity, permissions, listener);
		}
		else
		{
			// The listener is not null-checked on this path, so callers must always pass one.
			listener.onCallback(0, "request suc", null);
		}
	}
	
	private static void checkPermission(Activity activity, String[] permissions, SsjjFNListener listener)
	{
		// Invalid arguments are reported as code 1 and the SDK is not called.
		if (activity == null || permissions == null || permissions.length == 0)
		{
			if (listener != null)
			{
				listener.onCallback(1, "param illegal", null);
			}
			return;
		}
		
		SsjjFNParams params = new SsjjFNParams();
		StringBuilder sb = new StringBuilder();
		// Joins the names with "|", so two names give "A|B"; an empty entry is skipped but its
		// separator is still added.
		for (int i = 0; i < permissions.length; i++)
		{
			if (!TextUtils.isEmpty(permissions[i]))
			{
				sb.append(permissions[i]);
			}
			if (i != permissions.length - 1)
			{
				sb.append("|");
			}
		}
		params.put("permissions", sb.toString());
		params.put("needShowCustomRequestDialog", "false");
		// The listener is handed to the SDK, so the permission result arrives through SsjjFNSDK.
		SsjjFNSDK.getInstance().invoke(activity, "checkPermissions", params, listener);
	}
	
	private static boolean isPathNeedExternalReadPermission(Activity activity, String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return false;
		}
		else
		{
			String strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// A path needs permission when it starts with the external storage root but does not
			// contain the app's own external files folder, where the app can read without
			// permission.
			return path.startsWith(strRootPath) && !path.contains(activity.getExternalFilesDir("").getAbsolutePath());
		}
	}
}
